/*
 * Callback for a collect click, passing the isCollect flag to the listener.
 */
package cn.miteren.videoplayer.inter;

/**
 * Describe  收藏点击
 */
public interface OnCollectClickListener {
    void onClickCollect(boolean isCollect);
}
