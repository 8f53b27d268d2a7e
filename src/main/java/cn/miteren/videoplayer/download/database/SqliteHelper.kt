/*
 * Creates and upgrades the SQLite table that holds the video download records, with column names
 * taken from DownloadInfo constants.
 */
package cn.miteren.videoplayer.download.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import cn.miteren.videoplayer.bean.DownloadInfo

/**
 * 视频下载信息数据库
 *
 */
class SqliteHelper(context: Context?, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) :
    SQLiteOpenHelper(context, name, factory, version) {

    /**
     * The table name is shared with DLDBTools through this companion constant.
     */
    companion object {

        // 课程下载
        const val TB_VIDEO_DOWNLOAD_INFO = "videoDownloadInfo"
    }


    // 课程下载
    private val createVideoDownloadDataTable = ("create table $TB_VIDEO_DOWNLOAD_INFO("
            + "${DownloadInfo.DL_VIDEO_ID} varchar not null,"    // 视频ID
            + "${DownloadInfo.DL_VERIFICATION_CODE} varchar ,"  // 视频验证码
            + "${DownloadInfo.DL_TITLE} varchar ,"  // 视频名称
            + "${DownloadInfo.DL_VIDEO_TYPE} int default 0 ,"  // 视频类型
            + "${DownloadInfo.DL_SYS_CLASS_ID} varchar ," // 课程ID
            + "${DownloadInfo.DL_VIDEO_TIME} Long default 0 ,"   // 视频时长
            + "${DownloadInfo.DL_FILE_LENGTH} Long default 0 ,"   // 视频大小
            + "${DownloadInfo.DL_PROGRESS} Long default 0 ,"   // 视频下载进度
            + "${DownloadInfo.DL_HISTORY_TIME} Long default 0 ,"// 历史播放时间
            + "${DownloadInfo.DL_YEAR} varchar ," // 年份
            + "${DownloadInfo.DL_STATUS} " + " int default 100,"  // 下载状态
            + "${DownloadInfo.DL_FORMAT} " + " varchar ," // 视频格式
            + "${DownloadInfo.DL_PATH} " + " varchar ," // 视频下载文件路径
            + "${DownloadInfo.DL_IS_NEW_VERSION} " + " int default 1 ,"
            + "${DownloadInfo.DL_CREATE_TIME} " + " date not null )") // 生成时间

    /**
     * This runs only when the database file is first created. The table it builds has no primary
     * key or unique constraint, defaults the status to 100 and the new-version flag to 1, and
     * requires a creation time.
     */
    override fun onCreate(sdb: SQLiteDatabase) {
        sdb.execSQL(createVideoDownloadDataTable)
    }

    override fun onUpgrade(sdb: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Downgrades and same-version calls do nothing.
        if (oldVersion >= newVersion) {
            return
        }
        // Only an upgrade that starts from version 1 runs the create statement; upgrades from any
        // other version change nothing.
        if (oldVersion == 1) {
            //添加课程下载表
            sdb.execSQL(createVideoDownloadDataTable)
        }
    }
}
