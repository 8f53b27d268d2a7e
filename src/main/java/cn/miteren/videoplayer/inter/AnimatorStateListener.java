/*
 * Callbacks for the start, end and cancellation of an animation.
 */
package cn.miteren.videoplayer.inter;

public interface AnimatorStateListener {
    void onAnimationStart();

    void onAnimationEnd();

    void onAnimationCancel();
}
