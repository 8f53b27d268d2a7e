/*
 * View callbacks for a handout download: file already present, progress changes, completion with
 * the file's path, or failure.
 */
package cn.miteren.videoplayer.inter;

import cn.miteren.common.base.BaseView;

public interface DownloadHandoutView extends BaseView{
    /**
     * 文件已存在
     */
    void fileExist(String fileAbsolutePath);

    /**
     * 下载进度改变
     */
    void progressChanged(int progress);

    /**
     * 下载完成回调
     */
    void progressCompleted(String fileAbsolutePath);

    /**
     * 下载失败回调
     */
    void onFailure();
}
