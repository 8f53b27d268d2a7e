/*
 * Streams a URL's body into the task's file in chunks of up to 8192 bytes on the caller's thread.
 * The status is checked before the file is opened, so a reply other than 200 leaves the file
 * untouched. An IOException at any step, writing included, ends in onError with ERROR_IO, and the
 * connection is disconnected in every case.
 */
package cn.zensaro.network.nativehttp.response;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a task's file over HttpURLConnection, on the calling thread.
 */
public class HttpDownloader {
    /** The error code of a download that fails before a response. */
    public static final int ERROR_IO = -1;

    /** The application's client; a download itself keeps no state here. */
    public HttpDownloader(Context context) {
    }

    /** Ends with exactly one of the task's onComplete, onCancel or onError (the HTTP status, or ERROR_IO). */
    public static void download(String url, DownloadTaskBase task) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            // Only 200 counts as success. Any other status, e.g. 206, goes to onError with that
            // code and nothing is written.
            if (code != HttpURLConnection.HTTP_OK) {
                task.onError(code, task.file);
                return;
            }
            long total = connection.getContentLength();
            long written = 0;
            boolean cancelled = false;
            InputStream input = new BufferedInputStream(connection.getInputStream());
            OutputStream output = new FileOutputStream(task.file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // The check comes after a chunk is read but before it is written, so a
                    // cancelled file holds only the chunks written before it.
                    cancelled = task.cancelChecker != null && task.cancelChecker.isCancelled();
                    if (cancelled) {
                        break;
                    }
                    output.write(buffer, 0, read);
                    written += read;
                    // With an unknown length (-1), the total reported equals written, e.g. 8192 of
                    // 8192, so every chunk reads as full progress.
                    task.onProgress(written, total > 0 ? total : written);
                }
            } finally {
                output.close();
                input.close();
            }
            if (cancelled) {
                task.onCancel(task.file);
            } else {
                task.onComplete(task.file);
            }
        } catch (IOException e) {
            task.onError(ERROR_IO, task.file);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
