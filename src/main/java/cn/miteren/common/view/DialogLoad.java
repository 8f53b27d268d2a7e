/*
 * A loading dialog tied to an Activity: it inflates its layout once in the constructor and keeps
 * an optional message. Each showDialog variant shows it only while that Activity is not finishing.
 */
package cn.miteren.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.TextView;

import cn.miteren.common.R;

public class DialogLoad extends Dialog {

    private Activity context;
    private String message = null;
    private TextView id_tv_loadingmsg;

    public DialogLoad(Activity context) {
        super(context, R.style.dialog_load);
        this.context = context;
        setCanceledOnTouchOutside(false); // 外部不可点击
        setContentView(R.layout.dialogload);
        id_tv_loadingmsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
    }

    public void setText(int id) {
        setText(getContext().getResources().getString(id));
    }

    /**
     * Stores the message only; the on-screen text changes solely through showDialog(String).
     */
    public void setText(String msg) {
        this.message = msg;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void showDialog() {
        if (context != null && !context.isFinishing())
            this.show();
        setCanceledOnTouchOutside(false); // 外部不可点击
    }

    public void showDialog(int id) {
        setMessage(context.getResources().getString(id));
        if (context != null && !context.isFinishing())
            this.show();
    }

    public void showDialog(String str) {
        setMessage(str);
        // A null or empty string leaves the layout's current text in place.
        if (id_tv_loadingmsg != null && !TextUtils.isEmpty(str)) {
            id_tv_loadingmsg.setText(str);
        }
        if (context != null && !context.isFinishing())
            this.show();
    }

    public void showDialog(boolean cancel) {
        // Inverted flag: showDialog(true) makes the dialog non-cancelable, so Back does not close
        // it, while false allows it.
        setCancelable(!cancel);
        if (context != null && !context.isFinishing())
            this.show();
    }

    public void showDialog(int id, boolean cancel) {
        setMessage(getContext().getResources().getString(id));
        setCancelable(!cancel);
        if (context != null && !context.isFinishing())
            this.show();
    }

    public void cancelDialog() {
        // Any exception from dismiss is swallowed, so a call here cannot crash the caller.
        try {
            this.dismiss();
        } catch (Exception e) {
        }

    }
}
