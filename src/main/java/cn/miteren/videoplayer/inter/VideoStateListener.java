/*
 * Video playback callbacks for init, prepare, start, playing, completion and errors, plus an
 * isHasNextVideo query and a hook to start the next video.
 */
package cn.miteren.videoplayer.inter;

/**
 * Describe 视频播放状态监听
 */
public interface VideoStateListener {
    void onPrepare();

    void onPlaying(long position);

    void onComplete(long position);

    void onError();

    void onStart();

    void onInit();

    void onStartNextVideo();

    boolean isHasNextVideo();

    void freeWathComplete(long position);
}
