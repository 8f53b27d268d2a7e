/*
 * Downloads the image, voice or file attached to a chat message into a cache directory chosen by
 * current user, target type, target ID and app key, and reports the result through completion and
 * progress callbacks. A public download method stores the callback, and shouldDownload either
 * returns an already cached file or registers this downloader with DownloadQueue. It then builds a
 * FileDownloadTask for the target file, and startDownload turns the media key into a URL.
 * startRequest runs HttpDownloader on DOWNLOAD_EXECUTOR or on the calling thread. The inner task
 * reads the outer instance's retryCount, downloadUrl, callback and isOriginal, checks the finished
 * file, retries with backoff, and on the final outcome notifies every downloader the queue returns
 * for the same message and key.
 */
package cn.zensaro.biz.download;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.zensaro.biz.AppConfig;
import cn.zensaro.biz.ClientHolder;
import cn.zensaro.biz.model.ChatMessage;
import cn.zensaro.biz.util.ApiHelper;
import cn.zensaro.biz.util.CallbackRegistry;
import cn.zensaro.biz.util.StringHelper;
import cn.zensaro.core.io.CachePaths;
import cn.zensaro.core.io.CancelChecker;
import cn.zensaro.core.io.ImageUtils;
import cn.zensaro.common.log.Logger;
import cn.zensaro.core.thread.ExecutorFactory;
import cn.zensaro.common.task.Task;
import cn.zensaro.network.nativehttp.response.DownloadTaskBase;
import cn.zensaro.network.nativehttp.response.HttpDownloader;
import com.qiniu.android.utils.Crc32;
import com.qiniu.android.utils.Etag;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.enums.ContentType;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class MediaDownloader {
    private static final String[] strings;
    /**
     * Created once in the static initializer and shared by every instance; used by startRequest
     * only when the task's runInUiThread flag is set.
     */
    public static final ExecutorService DOWNLOAD_EXECUTOR;

    /**
     * Failed attempts so far for this downloader; retryDownload increments it and gives up once it
     * passes 3.
     */
    private int retryCount = 0;
    /**
     * Set by startDownload and reused unchanged by retryDownload, so every retry requests the same
     * URL.
     */
    private String downloadUrl;
    /**
     * The caller's completion callback; notifyCallbacks reaches it through each downloader the
     * queue returns rather than through this field directly.
     */
    private DownloadCompletionCallback callback;
    /**
     * Selects the cache directory in shouldDownload and is part of the queue key; only
     * downloadImage sets it to true, and the other entry methods leave its current value.
     */
    private boolean isOriginal = false;
    /**
     * Volatile so that cancel() called from another thread is seen by whichever thread reads it
     * through cancelChecker.
     */
    private volatile boolean cancelled = false;

    /**
     * Every FileDownloadTask built here receives this checker, so one cancel() call affects that
     * downloader's task, including requests restarted by retries.
     */
    private CancelChecker cancelChecker = new CancelChecker() {
        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    };

    /**
     * Expected checksum of a downloaded file: a crc32 of 0 makes verifyChecksum compare the etag
     * instead of the CRC32.
     */
    public static final class FileChecksum {
        public long crc32 = 0;
        public String etag = "";
    }

    /**
     * Returns null for content types other than image, voice and file; otherwise the file is named
     * by the last path segment of mediaId inside the type's cache directory.
     */
    private static File getMediaFile(ChatMessage message, ContentType type,
            String mediaId, String mediaCrc32) {
        String targetPath = null;
        File file = null;
        switch (type) {
        case image:
            // For images, mediaCrc32 only chooses the directory: the full image directory when it
            // equals table entry 16, otherwise the scaled image directory.
            if (mediaCrc32.equals(strings[16])) {
                targetPath = CachePaths.getImageDir(ClientHolder.appContext, String.valueOf(AppConfig.getUserId()),
                        message.getTargetType().toString(), message.getTargetID(),
                        message.getTargetAppKey());
            } else {
                targetPath = CachePaths.getScaledImageDir(ClientHolder.appContext, String.valueOf(AppConfig.getUserId()),
                        message.getTargetType().toString(), message.getTargetID(),
                        message.getTargetAppKey());
            }
            break;
        case voice:
            targetPath = CachePaths.getVoiceDir(ClientHolder.appContext, String.valueOf(AppConfig.getUserId()),
                    message.getTargetType().toString(), message.getTargetID(),
                    message.getTargetAppKey());
            break;
        case file:
            targetPath = CachePaths.getFileDir(ClientHolder.appContext, String.valueOf(AppConfig.getUserId()),
                    message.getTargetType().toString(), message.getTargetID(),
                    message.getTargetAppKey());
            break;
        }
        if (targetPath != null) {
            String fileid = StringHelper.getLastPathSegment(mediaId);
            file = CachePaths.getFile(targetPath, fileid);
        }
        return file;
    }

    /**
     * Non-static, so it reads and updates the enclosing downloader's retryCount, downloadUrl and
     * isOriginal; one task object is reused across all retries.
     */
    final class FileDownloadTask extends DownloadTaskBase {
        private static final String[] strings;

        File targetFile;
        String mediaKey;
        private ChatMessage message;
        private FileChecksum checksum;
        /**
         * Highest progress fraction already dispatched, used so progress reports only move
         * forward.
         */
        private double lastProgress = 0.0f;
        /**
         * Decides both whether startRequest runs on DOWNLOAD_EXECUTOR and which thread
         * ApiHelper.dispatchResult uses for the final result.
         */
        boolean runInUiThread;

        public FileDownloadTask(File targetFile, CancelChecker cancelChecker, ChatMessage message,
                FileChecksum checksum, String mediaKey) {
            // Downloads go to a sibling path (the target path plus a table suffix), so a partial
            // download never sits at the final cache path that shouldDownload treats as complete.
            super(new File(targetFile.getAbsolutePath() + strings[3]), cancelChecker);
            this.targetFile = targetFile;
            this.message = message;
            this.checksum = checksum;
            this.mediaKey = mediaKey;
        }

        @Override
        public void onComplete(File file) {
            // Tasks built without a checksum (downloadImage, downloadVoice) skip verification; a
            // mismatch is handled like a transfer error and goes through the same retry path.
            if (null != checksum) {
                if (false == verifyChecksum(checksum, file)) {
                    Logger.debug(strings[1], strings[7]);
                    retryDownload(file);

                    return;
                }
            }

            // An older file at the target is removed first so the rename below does not collide
            // with it.
            if (targetFile.exists()) {
                targetFile.delete();
            }

            // Only a successful rename reports code 0 with the final file; a failed rename deletes
            // the temporary file and reports 871404 with a null file, without retrying.
            if (file.renameTo(targetFile)) {
                Logger.info(strings[1], strings[5] + targetFile);
                notifyCallbacks(0, strings[6], targetFile);

            } else {
                Logger.severe(strings[1], strings[4]);
                file.delete();

                notifyCallbacks(871404, strings[8], null);
            }
        }

        @Override
        public void onCancel(File file) {
            // The partial temporary file is discarded and waiters get 871327 with no file;
            // cancellation is never retried.
            file.delete();
            notifyCallbacks(871327, strings[2], null);
        }

        @Override
        public void onError(int errorCode, File file) {
            Logger.error(strings[1], strings[0] + errorCode);
            retryDownload(file);
        }

        /**
         * Backoff doubles per attempt: attempt 1 sleeps 2000 ms, 2 sleeps 4000 ms, 3 sleeps 8000
         * ms; the fourth failure deletes the temporary file and reports 871404.
         */
        private void retryDownload(File file) {
            Logger.warn(strings[1], strings[9]
                    + retryCount);

            retryCount += 1;
            if (retryCount <= 3) {
                try {
                    // The sleep blocks whichever thread delivered the error or completion
                    // callback.
                    Thread.sleep((long) (1000.0 * Math.pow(2.0, retryCount)));
                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                }
                // Restarts through startRequest with the same task, so runInUiThread, checksum and
                // target file carry over to the new attempt.
                startRequest(downloadUrl, this);

            } else {
                file.delete();
                notifyCallbacks(871404, strings[8], null);
            }
        }

        @Override
        public void onProgress(long totalWritten, long totalSize) {
            // Fraction of the total, for example 512 of 2048 bytes gives 0.25; a totalSize of 0
            // gives NaN or Infinity under double division.
            final double progress = (double) totalWritten / totalSize;

            // Callbacks are looked up on every progress event, so ones registered mid-download are
            // picked up; a null result skips reporting.
            Collection<ProgressUpdateCallback> callbacks = CallbackRegistry.getProgressCallbacks(message.getTargetID(),
                    message.getTargetAppKey(), message.getId());

            if (callbacks != null) {
                for (ProgressUpdateCallback callback : callbacks) {

                    // Each callback chooses its own thread, independent of the task's
                    // runInUiThread flag.
                    Executor executor = callback.isRunInUIThread() ? Task.uiExecutor : Task.backgroundExecutor;

                    Task.submit(new Callable<Void>() {
                        private static final String[] strings;

                        static {
                            String[] encoded = {"", "", ""};
                            String[] decoded = new String[encoded.length];
                            // decode the masked string table
                            for (int n = 0; n < encoded.length; n++) {
                                char[] chars = encoded[n].toCharArray();
                                int index = 0;
                                do {
                                    int position = index % 5;
                                    int mask = position == 0 ? 48 : position == 1 ? 127
                                            : position == 2 ? 123 : position == 3 ? 48 : 58;
                                    chars[index] = (char) (chars[index] ^ mask);
                                    index++;
                                } while (index < chars.length);
                                decoded[n] = new String(chars).intern();
                            }
                            strings = decoded;
                        }

                        private Void reportProgress() {
                            try {
                                // Only a value above the last dispatched one is forwarded, so a
                                // reordered or repeated event does not move progress backwards;
                                // NaN never passes this test.
                                if (lastProgress < progress) {
                                    ApiHelper.dispatchResult(true, callback, 0, strings[0],
                                            new Object[]{progress});
                                    lastProgress = progress;
                                }

                            } catch (Throwable exception) {
                                // A failing progress callback is logged and swallowed, so it
                                // cannot stop the download.
                                Logger.debugException(strings[2], strings[1], exception);
                            }

                            return null;
                        }

                        @Override
                        public Void call() throws Exception {
                            return reportProgress();
                        }
                    }, executor);
                }
            }
        }

        /**
         * Final step for success and failure alike: progress callbacks are removed first so
         * nothing reports progress after the result.
         */
        private void notifyCallbacks(int retCode, String desc, File responseBody) {
            CallbackRegistry.removeProgressCallbacks(message.getTargetID(), message.getTargetAppKey(),
                    message.getId());

            // Every downloader the queue returns for this message, key and isOriginal flag gets
            // the same code, description and file through its own callback; a null list notifies
            // no one.
            List<MediaDownloader> others = DownloadQueue.getInstance().dequeueAll(message,
                    mediaKey, isOriginal);
            if (others != null) {
                for (MediaDownloader downloader : others) {
                    ApiHelper.dispatchResult(runInUiThread, downloader.callback, retCode,
                            desc, new Object[]{responseBody});
                }
            }
        }

        static {
            String[] encoded = {"", "", "", "", "", "", "", "", "", ""};
            String[] decoded = new String[encoded.length];
            // decode the masked string table
            for (int n = 0; n < encoded.length; n++) {
                char[] chars = encoded[n].toCharArray();
                int index = 0;
                do {
                    int position = index % 5;
                    int mask = position == 0 ? 78 : position == 1 ? 86
                            : position == 2 ? 16 : position == 3 ? 108 : 27;
                    chars[index] = (char) (chars[index] ^ mask);
                    index++;
                } while (index < chars.length);
                decoded[n] = new String(chars).intern();
            }
            strings = decoded;
        }
    }

    /**
     * Only sets the flag; the task learns of it through cancelChecker and then takes its onCancel
     * path.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Image download whose width and height are scaled down before being passed to startDownload,
     * where only the first URL form uses them.
     */
    public final void downloadImage(ChatMessage message, int width, int height, String mediaKey,
            DownloadCompletionCallback cb, boolean runInUIThread) {
        ContentType type = ContentType.image;
        // Set before shouldDownload so the cache lookup and queue key use the original-image
        // variant.
        isOriginal = true;
        callback = cb;

        if (!shouldDownload(type, message, mediaKey, cb)) {
            return;
        }

        // Options is used only to carry the reported size into computeSampleSize, together with
        // the screen width and 150.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        int scale = ImageUtils.computeSampleSize(options, ClientHolder.screenWidth, 150);

        // Integer division by the sample factor: for example 2000x1000 with a scale of 4 becomes
        // 500x250.
        width = options.outWidth / scale;
        height = options.outHeight / scale;

        File file = getMediaFile(message, type, mediaKey, strings[20]);

        FileDownloadTask task = new FileDownloadTask(file, cancelChecker, message, null, mediaKey);
        task.runInUiThread = runInUIThread;
        startDownload(mediaKey, type, isOriginal, width, height, task);
    }

    /**
     * Image download checked against a checksum; it always runs its request on the calling thread
     * because runInUiThread is set to false.
     */
    public final void downloadImageWithChecksum(ChatMessage message, String mediaKey,
            FileChecksum checksum, DownloadCompletionCallback cb) {
        ContentType type = ContentType.image;
        callback = cb;

        if (!shouldDownload(type, message, mediaKey, cb)) {
            return;
        }

        File file = getMediaFile(message, type, mediaKey, strings[16]);

        FileDownloadTask task = new FileDownloadTask(file, cancelChecker, message, checksum,
                mediaKey);
        task.runInUiThread = false;
        startDownload(mediaKey, type, isOriginal, 0, 0, task);
    }

    /**
     * The table suffix is appended once, and that suffixed key is used for the cache check, the
     * queue entry, the target file and the URL, so all four stay consistent.
     */
    public final void downloadVoice(ChatMessage message, String mediaKey,
            DownloadCompletionCallback cb, boolean runInUIThread) {
        ContentType type = ContentType.voice;
        callback = cb;

        String voiceMedia = mediaKey + strings[14];
        if (!shouldDownload(type, message, voiceMedia, cb)) {
            return;
        }

        File file = getMediaFile(message, type, voiceMedia, strings[15]);

        FileDownloadTask task = new FileDownloadTask(file, cancelChecker, message, null, voiceMedia);
        task.runInUiThread = runInUIThread;
        startDownload(voiceMedia, type, isOriginal, 0, 0, task);
    }

    /**
     * Like downloadImageWithChecksum but for files; the checksum may be null, in which case
     * onComplete skips verification.
     */
    public final void downloadFile(ChatMessage message, String mediaKey, FileChecksum checksum,
            DownloadCompletionCallback cb) {
        ContentType type = ContentType.file;
        callback = cb;

        if (!shouldDownload(type, message, mediaKey, cb)) {
            return;
        }

        File file = getMediaFile(message, type, mediaKey, strings[13]);

        FileDownloadTask task = new FileDownloadTask(file, cancelChecker, message, checksum,
                mediaKey);
        task.runInUiThread = false;
        startDownload(mediaKey, type, isOriginal, 0, 0, task);
    }

    /**
     * Returns true only when this downloader should actually start a request; every false path has
     * already answered the callback, except when the queue's enqueue result is false.
     */
    private boolean shouldDownload(ContentType type, ChatMessage message, String mediaKey,
            DownloadCompletionCallback cb) {
        // When ApiHelper.checkPrecondition fails, false is returned without any callback from this
        // method.
        if (!ApiHelper.checkPrecondition(strings[19], cb)) {
            return false;
        }
        // A null message is answered synchronously with 871101 and never reaches the queue.
        if (message == null) {
            Logger.error(strings[4], strings[18]);
            ApiHelper.invokeCallback(cb, 871101, strings[5]);
            return false;
        }
        File mediaFile = null;
        switch (type) {
        case image:
            if (!isOriginal) {
                mediaFile = new File(CachePaths.getImageDir(ClientHolder.appContext,
                        String.valueOf(AppConfig.getUserId()), message.getTargetType().toString(),
                        message.getTargetID(), message.getTargetAppKey())
                        + File.separator + StringHelper.getLastPathSegment(mediaKey));
            } else {
                mediaFile = new File(CachePaths.getScaledImageDir(ClientHolder.appContext,
                        String.valueOf(AppConfig.getUserId()), message.getTargetType().toString(),
                        message.getTargetID(), message.getTargetAppKey())
                        + File.separator + StringHelper.getLastPathSegment(mediaKey));
            }
            break;
        case voice:
            mediaFile = new File(CachePaths.getVoiceDir(ClientHolder.appContext, String.valueOf(AppConfig.getUserId()),
                    message.getTargetType().toString(), message.getTargetID(),
                    message.getTargetAppKey()) + File.separator + StringHelper.getLastPathSegment(mediaKey));
            break;
        case file:
            mediaFile = new File(CachePaths.getFileDir(ClientHolder.appContext, String.valueOf(AppConfig.getUserId()),
                    message.getTargetType().toString(), message.getTargetID(),
                    message.getTargetAppKey()) + File.separator + StringHelper.getLastPathSegment(mediaKey));
            break;
        }
        // A file already at the cache path counts as downloaded and is delivered with code 0 on
        // the UI thread without any network request.
        if (mediaFile != null && mediaFile.exists()) {
            ApiHelper.dispatchResult(true, cb, 0, strings[17], new Object[]{mediaFile});
            return false;
        }
        // The queue decides whether this downloader starts its own request; its result is passed
        // straight back to the entry method.
        return DownloadQueue.getInstance().enqueue(message, mediaKey, isOriginal, this);
    }

    /**
     * Chooses the URL form from the media key's first path segment, compared case-insensitively
     * with three table entries; a segment that matches none leaves the URL empty and ends in the
     * error path.
     */
    private void startDownload(String mediaKey, ContentType type, boolean isOrg, int width,
                               int height, FileDownloadTask task) {
        // Reset first so a URL from an earlier call on this instance is never reused when no form
        // matches.
        downloadUrl = "";
        String host = StringHelper.getFirstPathSegment(mediaKey);
        if (!TextUtils.isEmpty(host)) {
            if (host.equalsIgnoreCase(strings[7])) {
                // In the first form, width and height are inserted as path segments only for
                // original images.
                if (isOrg) {
                    downloadUrl = StringHelper.joinPath(mediaKey, new String[]{strings[10], "", "",
                            String.valueOf(width), "", String.valueOf(height)});
                } else {
                    downloadUrl = StringHelper.joinPath(mediaKey, new String[0]);
                }
            } else if (host.equalsIgnoreCase(strings[6])) {
                // In the second form the extra segment depends on content type, and images add one
                // more table entry when isOrg is true.
                if (type.equals(ContentType.image)) {
                    if (isOrg) {
                        downloadUrl = StringHelper.buildPath(mediaKey, strings[12], strings[1]);
                    } else {
                        downloadUrl = StringHelper.buildPath(mediaKey, strings[12], null);
                    }
                } else if (type.equals(ContentType.voice)) {
                    downloadUrl = StringHelper.buildPath(mediaKey, strings[11], null);
                } else if (type.equals(ContentType.file)) {
                    downloadUrl = StringHelper.buildPath(mediaKey, strings[8], null);
                }
            } else if (host.equalsIgnoreCase(strings[0])) {
                // In the third form the path is resolved from the media key and the isOrg flag
                // alone.
                downloadUrl = StringHelper.resolveFilePath(mediaKey, isOrg);
            }

            Logger.debug(strings[4], strings[2] + downloadUrl);
            // An empty result is reported through the task with 871101, so every queued downloader
            // for this key is notified.
            if (StringHelper.isEmpty(downloadUrl)) {
                Logger.error(strings[4], strings[3]);
                task.notifyCallbacks(871101, strings[5], null);
                return;
            }
            startRequest(downloadUrl, task);
        } else {
            // A media key with no first path segment fails the same way, with 871101 and a null
            // file.
            Logger.error(strings[4], strings[9]);
            task.notifyCallbacks(871101, strings[5], null);
        }
    }

    private void startRequest(final String url, final FileDownloadTask task) {
        // When true, the request runs on DOWNLOAD_EXECUTOR; otherwise it runs synchronously on the
        // calling thread, so entry methods with runInUiThread false block until the download ends.
        if (task.runInUiThread) {
            Task.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    ApiHelper.prepareRequest();
                    HttpDownloader.download(url, task);
                    return null;
                }
            }, DOWNLOAD_EXECUTOR);
        } else {
            ApiHelper.prepareRequest();
            HttpDownloader.download(url, task);
        }
    }

    // Returns true on success
    private static boolean verifyChecksum(FileChecksum checksum, File file) {
        // An IOException while hashing the file counts as a mismatch, which sends the task into
        // retryDownload.
        try {
            // A crc32 of 0 selects the etag comparison, which ignores case; a null etag from the
            // file fails.
            if (0 == checksum.crc32) {
                String expectedValue = checksum.etag;
                String actualValue = Etag.file(file);

                if (null == actualValue) {
                    return false;
                }
                if (actualValue.equalsIgnoreCase(expectedValue)) {
                    return true;
                }

            } else if (checksum.crc32 == Crc32.file(file)) {
                return true;
            }

        } catch (IOException exception) {
        }

        return false;
    }

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        // decode the masked string table
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            do {
                int position = index % 5;
                int mask = position == 0 ? 76 : position == 1 ? 64
                        : position == 2 ? 117 : position == 3 ? 80 : 42;
                chars[index] = (char) (chars[index] ^ mask);
                index++;
            } while (index < chars.length);
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
        // Created after the string table, once per process, and shared by all downloaders.
        DOWNLOAD_EXECUTOR = ExecutorFactory.createExecutor();
    }
}
