/*
 * Stand-in for the CC SDK's Downloader (the SDK is not served here). It copies a video of the local
 * cloud (see VideoCloud) to dir + fileName + format on a worker thread, in chunks, at most one chunk
 * per CHUNK_PERIOD_MS, continuing from what the file already holds. Statuses as the SDK gives them:
 * 100 waiting, 200 downloading, 300 paused, 400 done.
 */
package com.bokecc.sdk.mobile.download;

import com.bokecc.sdk.mobile.exception.HuodeException;
import com.bokecc.sdk.mobile.play.MediaMode;
import com.bokecc.sdk.mobile.util.VideoCloud;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Properties;

public class Downloader {
    static final int CHUNK = 16 * 1024;
    static final long CHUNK_PERIOD_MS = 10;

    private final String dir;
    private final String fileName;
    private final String videoId;
    private DownloadListener listener;
    private int reconnectLimit;
    private long retryPeriod;
    private int definition;
    private MediaMode mode;
    /** Each start or resume gets its own run; a stopped run writes nothing more. */
    private int run;

    /**
     * The userId, apiKey and verificationCode are dropped here, since the copy comes from the
     * local folder; the CC SDK sends them to its cloud to authorize the download.
     */
    public Downloader(String dir, String fileName, String videoId, String userId, String apiKey, String verificationCode) {
        this.dir = dir;
        this.fileName = fileName;
        this.videoId = videoId;
    }

    public void setReconnectLimit(int limit) {
        reconnectLimit = limit;
    }

    public void setDownloadRetryPeriod(long period) {
        retryPeriod = period;
    }

    /**
     * The definition set here and the mode set below are stored but never read, so every download
     * copies the one media file, while the CC SDK downloads the definition and mode asked for.
     */
    public void setDownloadDefinition(int definition) {
        this.definition = definition;
    }

    public void setDownloadMode(MediaMode mode) {
        this.mode = mode;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        int current = ++run;
        Thread worker = new Thread(() -> download(current), "Downloader-" + videoId);
        worker.setDaemon(true);
        worker.start();
    }

    public void resume() {
        start();
    }

    public synchronized void pause() {
        run++;
    }

    public synchronized void setToWaitStatus() {
        run++;
    }

    public void cancel() {
        pause();
        if (listener != null) listener.handleCancel(videoId);
    }

    private synchronized boolean running(int current) {
        return current == run;
    }

    private void download(int current) {
        Properties info;
        try {
            info = VideoCloud.info(videoId);
        } catch (HuodeException e) {
            if (running(current)) listener.handleException(e, 300);
            return;
        }
        String format = VideoCloud.format(info);
        listener.getFormat(format);
        File target = new File(dir, fileName + format);
        int failures = 0;
        while (running(current)) {
            try {
                if (copyChunk(current, info, target)) {
                    listener.handleStatus(videoId, 400);
                    return;
                }
                failures = 0;
                Thread.sleep(CHUNK_PERIOD_MS);
            } catch (IOException e) {
                if (++failures > reconnectLimit) {
                    if (running(current)) listener.handleException(new HuodeException(0, e.getMessage()), 300);
                    return;
                }
                sleep(retryPeriod);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Appends the next chunk; true when the copy is complete. */
    private boolean copyChunk(int current, Properties info, File target) throws IOException {
        byte[] header = VideoCloud.header(info);
        File media = VideoCloud.media(info);
        long total = header.length + media.length();
        long done;
        synchronized (this) {
            if (!running(current)) return false;
            target.getParentFile().mkdirs();
            done = target.length();
            if (done < header.length || done > total) {
                try (FileOutputStream out = new FileOutputStream(target)) {
                    out.write(header);
                }
                done = header.length;
            }
            if (done < total) {
                byte[] buffer = new byte[CHUNK];
                int n;
                try (RandomAccessFile in = new RandomAccessFile(media, "r"); FileOutputStream out = new FileOutputStream(target, true)) {
                    in.seek(done - header.length);
                    n = in.read(buffer);
                    out.write(buffer, 0, n);
                }
                done += n;
            }
        }
        listener.handleProcess(done, total, videoId);
        return done >= total;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
