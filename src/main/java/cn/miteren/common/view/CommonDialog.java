/*
 * A centered confirm-style dialog built on BaseDialog. Chained setters record text, colors, sizes,
 * visibility flags and two button callbacks in fields. The overridden hooks supply the layout,
 * bind the five child views and copy those fields onto them. initView must run before setData,
 * because setData uses the views it looks up. The close image dismisses the dialog, while the left
 * and right buttons only hand the dialog to their listeners, which decide whether to close it.
 */
package cn.miteren.common.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.miteren.common.R;
import cn.miteren.common.base.BaseDialog;

/**
 * @ClassName CommonDialog
 * @Description  公有Dialog
 */
public class CommonDialog extends BaseDialog {

    /**
     * 关闭图标
     */
    private ImageView closeImg;
    /**
     * title文字
     */
    private TextView tvTitle;
    /**
     * 内容文字
     */
    private TextView tvContent;
    /**
     * 左边按钮
     */
    private TextView leftBtn;
    /**
     * 右边按钮
     */
    private TextView rightBtn;
    /**
     * 是否展示叉号
     */
    private boolean isShowCloseImg = false;
    /**
     * 是否展示标题
     */
    private boolean isShowTitle = false;
    /**
     * 标题字体大小
     */
    private int titleSize = 18;
    /**
     * 标题字体的颜色
     */
    private int titleColor = R.color.black;
    /**
     * 内容文字大小
     */
    private int contentSize = 13;
    /**
     * 内容字体的颜色
     */
    private int contentColor = R.color.textColor2;
    /**
     * 按钮文字大小
     */
    private int btnTextSize = 14;
    /**
     * 左字体颜色
     */
    private int leftColor = R.color.textColor9;
    /**
     * 右字体颜色
     */
    private int rightColor = R.color.video_primary_color;
    /**
     * 默认title
     */
    private String titleText;
    /**
     * 默认内容
     */
    private String contentText;
    /**
     * 默认内容
     */
    private Spanned contentTextSpanned;
    /**
     * 默认左按钮文字
     */
    private String leftBtnText = "取消";
    /**
     * 默认右按钮文字
     */
    private String rightBtnText = "确认";

    /**
     * Passed unchanged to setVisibility in setData, so it takes View.VISIBLE, View.INVISIBLE or
     * View.GONE; GONE frees the button's space, INVISIBLE keeps it.
     */
    private int leftVisibility = View.VISIBLE;
    private int rightVisibility = View.VISIBLE;

    /**
     * Reported to BaseDialog through the no-argument setCanceledOnTouchOutside() hook; defaults to
     * false.
     */
    private boolean canceledOnTouchOutside = false;

    /**
     * 左按钮点击监听回调
     */
    private OnLeftBtnClickListener onLeftClick;
    /**
     * 右按钮点击监听回调
     */
    private OnRightBtnClickListener onRightClick;

    /**
     * 左按钮点击监听回调
     */
    public interface OnLeftBtnClickListener {
        /**
         * @param dialog dialog
         */
        void onLeftClick(Dialog dialog);
    }

    /**
     * 右按钮点击监听回调
     */
    public interface OnRightBtnClickListener {
        /**
         * @param dialog dialog
         */
        void onRightClick(Dialog dialog);
    }

    /**
     * Only hands the context to BaseDialog; the setters below touch no view and just store fields
     * for setData to read.
     */
    public CommonDialog(Context context) {
        super(context);
    }

    /**
     * Overloads the no-argument hook further down: this one stores the flag and returns the dialog
     * for chaining, that one hands the flag back.
     */
    public CommonDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public CommonDialog setLeftVisibility(int leftVisibility) {
        this.leftVisibility = leftVisibility;
        return this;
    }

    public CommonDialog setRightVisibility(int rightVisibility) {
        this.rightVisibility = rightVisibility;
        return this;
    }

    /**
     * 设置默认标题内容
     *
     * @param text
     * @return 设置对应属性之后的dialog对象
     */
    public CommonDialog setTitleText(String text) {
        this.titleText = text;
        return this;
    }

    /**
     * 设置默认内容内容
     *
     * @param text
     * @return 设置对应属性之后的dialog对象
     */
    public CommonDialog setContentText(String text) {
        this.contentText = text;
        return this;
    }

    /**
     * 设置默认内容内容
     *
     * @param text
     * @return 设置对应属性之后的dialog对象
     */
    public CommonDialog setContentText(Spanned text) {
        // Kept apart from contentText; setData shows this Spanned whenever it is non-empty, so a
        // String passed later does not replace it.
        this.contentTextSpanned = text;
        return this;
    }

    /**
     * 设置左按钮文字内容
     *
     * @param text
     * @return 设置对应属性之后的dialog对象
     */
    public CommonDialog setLeftBtnText(String text) {
        this.leftBtnText = text;
        return this;
    }

    /**
     * 设置右按钮文字内容
     *
     * @param text
     * @return 设置对应属性之后的dialog对象
     */
    public CommonDialog setRightBtnText(String text) {
        this.rightBtnText = text;
        return this;
    }

    /**
     * @param showTitle
     * @return 设置对应属性之后的dialog对象
     * 是否展示标题
     */
    public CommonDialog setShowTitle(boolean showTitle) {
        isShowTitle = showTitle;
        return this;
    }

    /**
     * @param showCloseImg
     * @return 设置对应属性之后的dialog对象
     * 是否展示关闭图标
     */
    public CommonDialog setShowCloseImg(boolean showCloseImg) {
        isShowCloseImg = showCloseImg;
        return this;
    }

    /**
     * @param size
     * @return 设置对应属性之后的dialog对象
     * 标题文字大小
     */
    public CommonDialog setTitleSize(int size) {
        titleSize = size;
        return this;
    }

    /**
     * @param color
     * @return 设置对应属性之后的dialog对象
     * 标题文字颜色
     */
    public CommonDialog setTitleColor(int color) {
        // Expects a color resource id such as R.color.black, not an ARGB value, because setData
        // resolves it with ContextCompat.getColor; the same holds for the other three color
        // setters.
        titleColor = color;
        return this;
    }

    /**
     * @param size
     * @return 设置对应属性之后的dialog对象
     * 内容文字大小
     */
    public CommonDialog setContentSize(int size) {
        // Interpreted in sp by setData, so 13 renders as 13sp and scales with the user's font
        // setting; the same holds for titleSize and btnTextSize.
        contentSize = size;
        return this;
    }

    /**
     * @param color
     * @return 设置对应属性之后的dialog对象
     * 内容文字颜色
     */
    public CommonDialog setContentColor(int color) {
        contentColor = color;
        return this;
    }

    /**
     * @param size
     * @return 设置对应属性之后的dialog对象
     * 按钮文字大小
     */
    public CommonDialog setBtnTextSize(int size) {
        btnTextSize = size;
        return this;
    }

    /**
     * @param color
     * @return 设置对应属性之后的dialog对象
     * 左按钮文字颜色
     */
    public CommonDialog setLeftColor(int color) {
        leftColor = color;
        return this;
    }

    /**
     * @param color
     * @return 设置对应属性之后的dialog对象
     * 右按钮文字颜色
     */
    public CommonDialog setRightColor(int color) {
        rightColor = color;
        return this;
    }

    @Override
    protected int getLayoutId() {
        // initView looks up five ids in this layout, so each must exist in it.
        return R.layout.common_dialog_layout;
    }

    @Override
    protected void initView(View view) {
        closeImg = view.findViewById(R.id.common_dialog_close_img);
        tvTitle = view.findViewById(R.id.common_dialog_title_text);
        tvContent = view.findViewById(R.id.common_dialog_content_text);
        leftBtn = view.findViewById(R.id.common_dialog_left_text);
        rightBtn = view.findViewById(R.id.common_dialog_right_text);
    }

    @Override
    protected void setData(final Dialog dialog) {

        // Close image and title are GONE by default because both flags start false, so a title set
        // with setTitleText stays hidden unless setShowTitle(true) is also called.
        closeImg.setVisibility(isShowCloseImg ? View.VISIBLE : View.GONE);
        tvTitle.setVisibility(isShowTitle ? View.VISIBLE : View.GONE);
        tvTitle.setTextColor(ContextCompat.getColor(mContext, titleColor));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        // titleText defaults to null, which a TextView shows as empty text.
        tvTitle.setText(titleText);
        tvContent.setTextColor(ContextCompat.getColor(mContext, contentColor));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentSize);
        // TextUtils.isEmpty treats null as empty, so with no Spanned set the plain contentText is
        // shown; for example setContentText("Delete?") alone displays Delete?.
        tvContent.setText(TextUtils.isEmpty(contentTextSpanned) ? contentText : contentTextSpanned);
        leftBtn.setTextColor(ContextCompat.getColor(mContext, leftColor));
        // Both buttons share btnTextSize; only their colors, texts and visibilities differ.
        leftBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnTextSize);
        leftBtn.setText(leftBtnText);
        leftBtn.setVisibility(leftVisibility);
        rightBtn.setTextColor(ContextCompat.getColor(mContext, rightColor));
        rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnTextSize);
        rightBtn.setText(rightBtnText);
        rightBtn.setVisibility(rightVisibility);

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog given to setData without consulting any listener.
                dialog.dismiss();
            }
        });
        // No automatic dismissal here: with no listener set, a tap does nothing and the dialog
        // stays open, so a listener that wants it closed must call dialog.dismiss() itself.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so setOnLeftClick still takes effect
                // when called after setData.
                if (null != onLeftClick) {
                    onLeftClick.onLeftClick(dialog);
                }
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onRightClick) {
                    onRightClick.onRightClick(dialog);
                }
            }
        });
    }

    @Override
    protected boolean setCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    /**
     * Replaces any earlier listener; passing null turns the left button into a no-op.
     */
    public CommonDialog setOnLeftClick(OnLeftBtnClickListener onLeftClick) {
        this.onLeftClick = onLeftClick;
        return this;
    }

    public CommonDialog setOnRightClick(OnRightBtnClickListener onRightClick) {
        this.onRightClick = onRightClick;
        return this;
    }

    @Override
    protected int setGravity() {
        return Gravity.CENTER;
    }
}
