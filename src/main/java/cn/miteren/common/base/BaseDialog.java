/*
 * Builds a styled Dialog from a layout and window settings supplied by the subclass. create
 * cancels and replaces any earlier dialog, inflates getLayoutId, and applies dim, gravity,
 * animation, width and height from the overridable hooks. It then optionally caps the height and
 * hands the inflated view to initView and the dialog to setData before returning it. Defaults are
 * a full-width, wrap-height window at 0.5 dim with no height cap.
 */
package cn.miteren.common.base;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.miteren.common.R;

public abstract class BaseDialog {
    protected Context mContext;
    protected Dialog mDialog;
    public BaseDialog(Context context) {
        mContext = context;
    }
    public Dialog create() {
        // Each call to create makes a fresh dialog; the previous one is cancelled so only one
        // instance is held.
        if (mDialog!=null){
            mDialog.cancel();
            mDialog=null;
        }
        LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //加载自定义样式
        mDialog=new Dialog(mContext, R.style.custom_dialog);

        //Dialog布局
        View  layout=inflater.inflate(getLayoutId(), null);
        //添加布局
        WindowManager.LayoutParams params=new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.addContentView(layout,params);
         //mDialog设置View
        mDialog.setContentView(layout);
        //true 点击外部取消dialog，false不取消
        mDialog.setCanceledOnTouchOutside(setCanceledOnTouchOutside());
        Window window = mDialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(setGravity());
        window.setWindowAnimations(setWindowAnimations());
        //去除内边框，去除边距
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        //页面透明度
        lp.dimAmount = setDimAmount();
    //宽
        if (fullWidth()) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        }
    //高
        if (fullHeight()) {
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        //应用载参数
        window.setAttributes(lp);

        //设置Dialog最大高度
        if(getMaxHeight()>0){
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            if(outMetrics.heightPixels>getMaxHeight()){
                mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getMaxHeight());
            }else{
                mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        // Subclass hooks run after the window is configured, and setData receives the same dialog
        // that is returned.
        initView(layout);
        setData(mDialog);
        return mDialog;
    }
    protected abstract int getLayoutId();
    protected abstract void initView(View view);
    protected abstract void setData(Dialog dialog);
    protected abstract boolean setCanceledOnTouchOutside();
    /**
     * Dialog的gravity
     * @return
     */
    protected abstract int setGravity();
    /**
     * Dialog的动画
     * @return
     */
    protected int setWindowAnimations(){
         return R.style.dialogShowStyle;
    }
    /**
     * Dialog是否占满父View
     * @return
     */
    protected boolean fullWidth(){
        return true;
    }
    protected boolean fullHeight(){
        return false;
    }
    /**
     * Dialog的模糊值，点击外部的透明度 0。5表示灰色
     * @return
     */
    protected float setDimAmount(){
        return 0.5f;
    }
    protected int getMaxHeight(){
        return 0;
    }
}
