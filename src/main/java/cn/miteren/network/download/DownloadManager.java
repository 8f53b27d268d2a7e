/*
 * Downloads one URL to dir/fileName with the shared OkHttp client, streaming the body on OkHttp's
 * thread and reporting through a listener on the main thread. start captures whichever listener is
 * set at that moment, so a later setProgressListener affects only later downloads. Progress is
 * posted only when the whole percent changes. The download then ends with either progressCompleted
 * and the file's absolute path, or onFailure after the partial file has been deleted.
 */
package cn.miteren.network.download;

import android.os.Handler;
import android.os.Looper;

import cn.miteren.network.HeaderParamsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载：在OkHttp的线程里写入 dir/fileName，进度（百分比）和结果回到主线程
 */
public class DownloadManager {
    private static DownloadManager instance;
    /**
     * Every listener call is posted through this handler, so listeners always run on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressListener progressListener;

    public interface ProgressListener {
        void progressChanged(int percent);

        void progressCompleted(String absolutePath);

        void onFailure();
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void start(String url, String dir, String fileName) {
        // Captured once, so this download's callbacks keep their listener even if another is set
        // meanwhile.
        final ProgressListener listener = progressListener;
        final File file = new File(dir, fileName);
        HeaderParamsManager.genericClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(listener, file);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status is sent down the same failure path as a network error.
                        throw new IOException("HTTP " + response.code());
                    }
                    file.getParentFile().mkdirs();
                    // contentLength is -1 when the size is unknown; every percent is then 0, so
                    // only one progress call is made.
                    long total = body.contentLength();
                    long done = 0;
                    int lastPercent = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            // done is a long, so done * 100 cannot overflow for large files; with
                            // total 20000 and each read filling the 8192-byte buffer, the percents
                            // are 40, 81 and 100.
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                mainHandler.post(() -> listener.progressChanged(percent));
                            }
                        }
                    }
                    // Posted after the output stream has closed, so the file is complete when the
                    // listener sees it.
                    mainHandler.post(() -> listener.progressCompleted(file.getAbsolutePath()));
                } catch (IOException e) {
                    fail(listener, file);
                }
            }
        });
    }

    /**
     * 失败时删除写了一半的文件
     */
    private void fail(ProgressListener listener, File file) {
        // Also reached when the request never connected; deleting an absent file just returns
        // false.
        file.delete();
        mainHandler.post(listener::onFailure);
    }
}
