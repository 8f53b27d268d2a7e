/*
 * Carries the target file and an optional CancelChecker, which HttpDownloader reads directly from
 * these package-private fields, plus the callbacks it reports to.
 */
package cn.zensaro.network.nativehttp.response;

import cn.zensaro.core.io.CancelChecker;

import java.io.File;

/**
 * A download into a file, told of its progress and its end by HttpDownloader.
 */
public abstract class DownloadTaskBase {
    final File file;
    /**
     * May be null; the download then can't be cancelled.
     */
    final CancelChecker cancelChecker;

    public DownloadTaskBase(File file, CancelChecker cancelChecker) {
        this.file = file;
        this.cancelChecker = cancelChecker;
    }

    public abstract void onComplete(File file);

    public abstract void onCancel(File file);

    public abstract void onError(int errorCode, File file);

    public abstract void onProgress(long totalWritten, long totalSize);
}
