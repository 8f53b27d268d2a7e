/*
 * Callbacks for live stream states: preparing, playing, break, completion and error.
 */
package cn.miteren.videoplayer.inter;

public interface LiveStateListener {
    void onPreparing();

    void onComplete();

    void onError();

    void onBreak();

    void onPlaying();
}
