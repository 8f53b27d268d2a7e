/*
 * HttpDownloader polls it after each read and ends the download in onCancel once it returns true.
 */
package cn.zensaro.core.io;

/**
 * Asked by a long copy between chunks: true stops it.
 */
public interface CancelChecker {
    boolean isCancelled();
}
