/*
 * Callbacks for the start, end and cancellation of an icon animation.
 */
package cn.miteren.videoplayer.listener;

/**
 * Describe 图标动画监听
 */
public interface AnimatorStateListener {
    void onAnimationStart();

    void onAnimationEnd();

    void onAnimationCancel();
}
