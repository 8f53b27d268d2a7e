/*
 * Downloads a handout file into FileUtil.handoutPath and reports the outcome through a
 * SimpleEventEmitter rather than through a view. downloadHandout first checks that external
 * storage is mounted. It then skips a file that is already on disk. Otherwise it registers
 * progress, completion and failure callbacks on the DownloadManager instance from getInstance and
 * starts the transfer.
 */
package cn.miteren.videoplayer.persenter;

import android.os.Environment;
import android.util.Log;

import cn.miteren.common.utils.BaseUtil;
import cn.miteren.common.utils.FileUtil;
import cn.miteren.network.download.DownloadManager;
import cn.miteren.videoplayer.react.SimpleEventEmitter;

import java.io.File;

public class DownloadHandoutPresenter {

    private SimpleEventEmitter eventEmitter;

    public DownloadHandoutPresenter(SimpleEventEmitter eventEmitter) {
        this.eventEmitter = eventEmitter;
    }

    public void downloadHandout(String downloadUrl, final String handoutName) {
        //根据sd是否可用来处理逻辑
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //SD 可用
            final String localFilePath = FileUtil.handoutPath;
            // The check uses the same directory and file name that are later passed to start, so
            // an existing file is reported as an error instead of being fetched again.
            boolean fileExists = FileUtil.fileIsExists(localFilePath + File.separator + handoutName);
            if (fileExists){//文件是否已经存在
                eventEmitter.onDownloadHandoutsError("文件已下载");
                return;
            }
            final DownloadManager downloadManager = DownloadManager.getInstance();
            // The listener is registered before start so that callbacks from this transfer reach
            // the emitter. The completed file path is only logged and is not forwarded to the
            // emitter.
            downloadManager.setProgressListener(new DownloadManager.ProgressListener() {

                @Override
                public void progressChanged(int percent) {
                    Log.e("retrofitdownload","progress = "+percent);
                    eventEmitter.onDownloadHandoutsProgress(percent);
                }

                @Override
                public void progressCompleted(String fileAbsolutePath) {
                    Log.e("retrofitdownload","progressCompleted fileAbsolutePath="+fileAbsolutePath );
                    eventEmitter.onDownloadHandoutsComplete();
                }

                @Override
                public void onFailure() {
                    eventEmitter.onDownloadHandoutsError("文件下载失败");
                }
            });
            downloadManager.start(downloadUrl,localFilePath,handoutName);
        } else {
            // When storage is not mounted, only a toast is shown and the emitter receives no
            // event.
            BaseUtil.showToast("SD卡不可用");
        }
    }
}
