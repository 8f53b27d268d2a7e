/*
 * Stand-in for the CC SDK's player (the SDK is not served here). It decodes and draws nothing, but
 * plays a video of the local cloud (see VideoCloud) or a downloaded copy for real: a clock that
 * advances with the speed while playing, seeking, completion at the end, the definitions and the
 * free-watch allowance from the video's info. Listeners are called on the main looper.
 */
package com.bokecc.sdk.mobile.play;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.bokecc.sdk.mobile.util.VideoCloud;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class DWIjkMediaPlayer implements IMediaPlayer {
    public static final int HIGH_DEFINITION = 20;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String videoId;
    private File offlineFile;
    private Properties info;
    private Map<String, Integer> definitions = new LinkedHashMap<>();
    private int defaultDefinition = -1;
    private int definitionCode = -1;
    private boolean autoPlay;
    private boolean prepared;
    private boolean playing;
    private long position;
    private long anchor;
    private float speed = 1.0f;
    private Surface surface;
    private String customId;
    private int drmServerPort;
    private OnPreparedListener onPrepared;
    private OnInfoListener onInfo;
    private OnBufferingUpdateListener onBuffering;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnAuthMsgListener onAuthMsg;
    private OnHotspotListener onHotspot;
    private OnVisitMsgListener onVisitMsg;
    private OnDreamWinErrorListener onDreamWinError;
    private final Runnable completion = () -> {
        position = getDuration();
        playing = false;
        if (onCompletion != null) onCompletion.onCompletion(this);
    };

    /**
     * The userId, apiKey, verificationCode and context are ignored and the info is later read from
     * the local folder, while the CC SDK uses the credentials to authorize play against its cloud.
     */
    public void setVideoPlayInfo(String videoId, String userId, String apiKey, String verificationCode, Context context) {
        this.videoId = videoId;
        offlineFile = null;
    }

    public void setOfflineVideoPath(String path, Context context) throws IOException {
        File file = new File(path);
        if (!file.isFile()) throw new FileNotFoundException(path);
        offlineFile = file;
        videoId = null;
    }

    @Override
    public void prepareAsync() {
        main.post(() -> {
            try {
                info = offlineFile != null ? VideoCloud.localInfo(offlineFile) : VideoCloud.info(videoId);
            } catch (Exception e) {
                if (onError != null) onError.onError(this, MEDIA_ERROR_UNKNOWN, -1);
                return;
            }
            definitions = VideoCloud.definitions(info);
            definitionCode = definitions.containsValue(defaultDefinition) ? defaultDefinition : definitions.values().iterator().next();
            prepared = true;
            if (onAuthMsg != null) {
                onAuthMsg.onAuthMsg((int) VideoCloud.number(info, "allowWholeVideo"), (int) VideoCloud.number(info, "freeWatchSeconds"),
                        info.getProperty("freeWatchMessage", ""), null);
            }
            if (autoPlay) start();
            if (onPrepared != null) onPrepared.onPrepared(this);
            if (onBuffering != null) onBuffering.onBufferingUpdate(this, 100);
            if (onInfo != null) onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        });
    }

    @Override
    public void start() {
        if (!prepared || playing) return;
        if (position >= getDuration()) position = 0;
        playing = true;
        anchor = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    @Override
    public void pause() {
        if (!playing) return;
        position = getCurrentPosition();
        playing = false;
        main.removeCallbacks(completion);
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    /** Back to idle; the source stays, so the player can be prepared again. */
    @Override
    public void reset() {
        stop();
        position = 0;
    }

    /**
     * Release here only resets and drops queued callbacks, so the player can still be prepared and
     * used again, unlike ijkplayer, where a released player cannot be used any more.
     */
    @Override
    public void release() {
        reset();
        main.removeCallbacksAndMessages(null);
    }

    public void clearMediaData() {
        videoId = null;
        offlineFile = null;
        info = null;
        definitions = new LinkedHashMap<>();
    }

    @Override
    public void seekTo(long msec) {
        if (!prepared) return;
        position = Math.max(0, Math.min(msec, getDuration()));
        anchor = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void setSpeed(float speed) {
        position = getCurrentPosition();
        anchor = SystemClock.uptimeMillis();
        this.speed = speed;
        scheduleCompletion();
    }

    private void scheduleCompletion() {
        main.removeCallbacks(completion);
        if (playing) main.postDelayed(completion, (long) Math.ceil((getDuration() - position) / speed));
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) return position;
        return Math.min(getDuration(), position + (long) ((SystemClock.uptimeMillis() - anchor) * speed));
    }

    @Override
    public long getDuration() {
        return info == null ? 0 : VideoCloud.number(info, "duration");
    }

    @Override
    public int getVideoWidth() {
        return info == null ? 0 : (int) VideoCloud.number(info, "width");
    }

    @Override
    public int getVideoHeight() {
        return info == null ? 0 : (int) VideoCloud.number(info, "height");
    }

    public Map<String, Integer> getDefinitions() {
        return new LinkedHashMap<>(definitions);
    }

    public int getDefinitionCode() {
        return definitionCode;
    }

    public void setDefaultDefinition(int definition) {
        defaultDefinition = definition;
    }

    /** Switches to the definition and prepares again. */
    public void setDefinition(Context context, int definition) throws IOException {
        if (!definitions.containsValue(definition)) throw new IOException("no definition " + definition);
        defaultDefinition = definition;
        prepareAsync();
    }

    public PlayInfo getPlayInfo() {
        if (!prepared) return null;
        return new PlayInfo(offlineFile != null ? offlineFile.toURI().toString() : VideoCloud.media(info).toURI().toString());
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public void setDRMServerPort(int port) {
        drmServerPort = port;
    }

    public void setAntiRecordScreen(Activity activity) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBuffering = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setOnAuthMsgListener(OnAuthMsgListener listener) {
        onAuthMsg = listener;
    }

    public void setOnHotspotListener(OnHotspotListener listener) {
        onHotspot = listener;
    }

    public void setOnVisitMsgListener(OnVisitMsgListener listener) {
        onVisitMsg = listener;
    }

    public void setOnDreamWinErrorListener(OnDreamWinErrorListener listener) {
        onDreamWinError = listener;
    }
}
