/*
 * Provides the only access point to the download-record table, backed by a SqliteHelper opened on
 * a fixed file path. Writes are @Synchronized on the object and keep one row per videoId by
 * turning a repeat insert into an update. The batch insert wraps those single inserts in one
 * transaction. Reads go through queryList, which maps each cursor row with convertDownloadInfo and
 * turns errors into a shorter or empty list. The status value 400 decides which rows the success
 * query and the downloading query return.
 */
package cn.miteren.videoplayer.download.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import cn.miteren.common.base.MyApplication
import cn.miteren.common.utils.FileUtil
import cn.miteren.common.utils.LogUtils
import cn.miteren.videoplayer.bean.DownloadInfo
import cn.miteren.videoplayer.download.database.SqliteHelper.Companion.TB_VIDEO_DOWNLOAD_INFO

object DLDBTools {
    val DB_VERSION = 1
    /**
     * The database file lives in a miteren subfolder under FileUtil.dataBaseFilePath.
     */
    val DB_NAME = FileUtil.dataBaseFilePath + "/miteren/dl_video.db"
    /**
     * The helper is built when the object is first used; the database itself is opened or created
     * lazily by the first writableDatabase call.
     */
    private val dbHelper = SqliteHelper(MyApplication.getContext(), DB_NAME, null, DB_VERSION)

    private fun getDatabase(): SQLiteDatabase {
        // Every read and write, queries included, goes through the writable handle returned by the
        // helper.
        return dbHelper.writableDatabase
    }

    /**
     * 插入一条下载信息
     */
    @Synchronized
    fun insertDownloadInfo(downloadInfo: DownloadInfo): Boolean {
        // A missing or empty videoId is rejected before any database access, since videoId is the
        // only key used to find rows.
        if (downloadInfo.videoId.isNullOrEmpty()) {
            LogUtils.e("insertDownloadInfo: videoId is null or empty")
            return false
        }

        // 检查是否已存在
        if (isRecordExists(downloadInfo.videoId!!)) {
            // The table has no unique constraint on videoId, so this check is what keeps one row
            // per video; a repeat insert overwrites the stored fields through updateDownloadInfo.
            LogUtils.w("insertDownloadInfo: record already exists for videoId: ${downloadInfo.videoId}")
            return updateDownloadInfo(downloadInfo)
        }

        val contentValues = ContentValues().apply {
            putDownloadInfo(downloadInfo)
        }

        return try {
            // insert returns -1 on failure, so the result is true only when a new row id comes
            // back.
            getDatabase().insert(TB_VIDEO_DOWNLOAD_INFO, null, contentValues) != -1L
        } catch (e: Exception) {
            LogUtils.e("insertDownloadInfo failed: ${e.message}")
            false
        }
    }

    /**
     * 更新下载信息
     */
    @Synchronized
    fun updateDownloadInfo(downloadInfo: DownloadInfo): Boolean {
        val contentValues = ContentValues().apply {
            putDownloadInfo(downloadInfo)
            // videoId 不可修改
            remove(DownloadInfo.DL_VIDEO_ID)
        }

        return try {
            val rowsAffected = getDatabase().update(
                    TB_VIDEO_DOWNLOAD_INFO,
                    contentValues,
                    "${DownloadInfo.DL_VIDEO_ID} = ?",
                    arrayOf(downloadInfo.videoId)
            )
            // The result is false when no row has this videoId, so updating a record that was
            // never saved does not create it.
            rowsAffected > 0
        } catch (e: Exception) {
            LogUtils.e("updateDownloadInfo failed: ${e.message}")
            false
        }
    }

    /**
     * 根据 videoId 删除下载记录
     */
    @Synchronized
    fun deleteByVideoId(videoId: String): Boolean {
        return try {
            val rowsAffected = getDatabase().delete(
                    TB_VIDEO_DOWNLOAD_INFO,
                    "${DownloadInfo.DL_VIDEO_ID} = ?",
                    arrayOf(videoId)
            )
            // The result is true only if at least one row matched; an unknown videoId gives false,
            // not an error.
            rowsAffected > 0
        } catch (e: Exception) {
            LogUtils.e("deleteByVideoId failed: ${e.message}")
            false
        }
    }

    /**
     * 批量插入下载信息
     */
    @Synchronized
    fun insertDownloadInfoBatch(downloadInfoList: List<DownloadInfo>): Boolean {
        // The nested insertDownloadInfo calls take the same lock again, which works because the
        // JVM monitor behind @Synchronized is reentrant.
        val db = getDatabase()
        return try {
            db.beginTransaction()
            var successCount = 0
            for (item in downloadInfoList) {
                if (insertDownloadInfo(item)) {
                    successCount++
                }
            }
            // If any item fails, for example because its videoId is empty, the transaction is not
            // marked successful, and endTransaction rolls back every row written in this batch,
            // updates of existing rows included.
            if (successCount == downloadInfoList.size) {
                db.setTransactionSuccessful()
                true
            } else {
                false
            }
        } catch (e: Exception) {
            LogUtils.e("insertDownloadInfoBatch failed: ${e.message}")
            false
        } finally {
            // The transaction is always ended, so the shared handle is not left inside an open
            // transaction after an exception.
            db.endTransaction()
        }
    }

    /**
     * 获取所有下载信息
     */
    fun getAll(): List<DownloadInfo> {
        // There is no ORDER BY, so callers get rows in no guaranteed order.
        val sqlQueryString = "SELECT * FROM $TB_VIDEO_DOWNLOAD_INFO"
        return queryList(sqlQueryString)
    }

    /**
     * 获取下载成功的数据
     */
    fun getDownloadSuccessData(): List<DownloadInfo> {
        val sqlQueryString = "SELECT * FROM $TB_VIDEO_DOWNLOAD_INFO WHERE ${DownloadInfo.DL_STATUS} = ?"
        // Selects rows whose status column equals 400; getDownloadingData uses the same value with
        // !=, so a row appears in at most one of the two lists.
        return queryList(sqlQueryString, arrayOf("400"))
    }

    /**
     * 获取正在下载或未完成的数据
     */
    fun getDownloadingData(): List<DownloadInfo> {
        val sqlQueryString = "SELECT * FROM $TB_VIDEO_DOWNLOAD_INFO WHERE ${DownloadInfo.DL_STATUS} != ?"
        return queryList(sqlQueryString, arrayOf("400"))
    }

    /**
     * 根据 videoId 查询下载信息
     */
    fun getDownloadInfoByVideoId(videoId: String): DownloadInfo? {
        val sqlQueryString = "SELECT * FROM $TB_VIDEO_DOWNLOAD_INFO WHERE ${DownloadInfo.DL_VIDEO_ID} = ?"
        val list = queryList(sqlQueryString, arrayOf(videoId))
        // The schema does not make videoId unique, but inserts keep one row per id, so the first
        // match is taken.
        return list.firstOrNull()
    }

    /**
     * 根据 classId 查询已下载的数据
     */
    fun getDownloadInfoByClassId(classId: String): DownloadInfo? {
        val sqlQueryString = "SELECT * FROM $TB_VIDEO_DOWNLOAD_INFO WHERE ${DownloadInfo.DL_SYS_CLASS_ID} = ? AND ${DownloadInfo.DL_STATUS} = ?"
        // Only rows with status 400 for this class id count; when there are several, the first one
        // returned is used.
        val list = queryList(sqlQueryString, arrayOf(classId, "400"))
        return list.firstOrNull()
    }

    /**
     * 获取下载状态
     */
    fun checkDownloadStatus(videoId: String): Int {
        val downloadInfo = getDownloadInfoByVideoId(videoId)
        // Returns -1 when no row exists for this videoId, and also when that row failed to
        // convert.
        return downloadInfo?.downloadStatus ?: -1
    }

    /**
     * 通用查询方法
     */
    private fun queryList(sqlQueryString: String, args: Array<String>? = null): List<DownloadInfo> {
        val list = mutableListOf<DownloadInfo>()
        var cursor: Cursor? = null
        try {
            // rawQuery binds args to the ? placeholders; a null array runs the statement without
            // arguments, as getAll does.
            cursor = getDatabase().rawQuery(sqlQueryString, args)
            while (cursor.moveToNext()) {
                val downloadInfo = convertDownloadInfo(cursor)
                // Rows that fail conversion are skipped, and a query exception ends the loop and
                // returns whatever was collected so far.
                downloadInfo?.let { list.add(it) }
            }
        } catch (e: Exception) {
            LogUtils.e("queryList failed: ${e.message}")
        } finally {
            cursor?.close()
        }
        return list
    }

    /**
     * 判断记录是否存在
     */
    private fun isRecordExists(videoId: String): Boolean {
        val db = getDatabase()
        val cursor = db.query(
                TB_VIDEO_DOWNLOAD_INFO,
                arrayOf(DownloadInfo.DL_VIDEO_ID),
                "${DownloadInfo.DL_VIDEO_ID} = ?",
                arrayOf(videoId),
                null,
                null,
                null
        )
        // use closes the cursor even if reading the count throws.
        return cursor.use { it.count > 0 }
    }

    /**
     * ContentValues 扩展函数
     */
    private fun ContentValues.putDownloadInfo(downloadInfo: DownloadInfo) {
        put(DownloadInfo.DL_VIDEO_ID, downloadInfo.videoId)
        put(DownloadInfo.DL_VERIFICATION_CODE, downloadInfo.verificationCode)
        put(DownloadInfo.DL_TITLE, downloadInfo.videoTitle)
        put(DownloadInfo.DL_VIDEO_TYPE, downloadInfo.videoType)
        put(DownloadInfo.DL_SYS_CLASS_ID, downloadInfo.sysClassId)
        put(DownloadInfo.DL_VIDEO_TIME, downloadInfo.videoTime)
        put(DownloadInfo.DL_FILE_LENGTH, downloadInfo.fileLength)
        put(DownloadInfo.DL_PROGRESS, downloadInfo.dlProgress)
        put(DownloadInfo.DL_HISTORY_TIME, downloadInfo.historyTime)
        put(DownloadInfo.DL_YEAR, downloadInfo.year)
        put(DownloadInfo.DL_STATUS, downloadInfo.downloadStatus)
        put(DownloadInfo.DL_FORMAT, downloadInfo.format)
        put(DownloadInfo.DL_PATH, downloadInfo.downloadPath)
        put(DownloadInfo.DL_IS_NEW_VERSION, downloadInfo.isNewVersion)
        // createTime is stored in its string form and read back with getString in
        // convertDownloadInfo.
        put(DownloadInfo.DL_CREATE_TIME, downloadInfo.createTime.toString())
    }

    /**
     * Cursor 转 DownloadInfo 对象
     */
    private fun convertDownloadInfo(cursor: Cursor): DownloadInfo? {
        return try {
            DownloadInfo().apply {
                // getColumnIndexOrThrow throws for a missing column, which makes this method
                // return null so that queryList drops the row.
                videoId = cursor.getString(cursor.getColumnIndexOrThrow(DownloadInfo.DL_VIDEO_ID))
                verificationCode = cursor.getString(cursor.getColumnIndexOrThrow(DownloadInfo.DL_VERIFICATION_CODE))
                videoTitle = cursor.getString(cursor.getColumnIndexOrThrow(DownloadInfo.DL_TITLE))
                videoType = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadInfo.DL_VIDEO_TYPE))
                sysClassId = cursor.getString(cursor.getColumnIndexOrThrow(DownloadInfo.DL_SYS_CLASS_ID))
                videoTime = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadInfo.DL_VIDEO_TIME))
                fileLength = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadInfo.DL_FILE_LENGTH))
                dlProgress = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadInfo.DL_PROGRESS))
                historyTime = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadInfo.DL_HISTORY_TIME))
                year = cursor.getString(cursor.getColumnIndexOrThrow(DownloadInfo.DL_YEAR))
                downloadStatus = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadInfo.DL_STATUS))
                format = cursor.getString(cursor.getColumnIndexOrThrow(DownloadInfo.DL_FORMAT))
                downloadPath = cursor.getString(cursor.getColumnIndexOrThrow(DownloadInfo.DL_PATH))
                isNewVersion = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadInfo.DL_IS_NEW_VERSION))
                createTime = cursor.getString(cursor.getColumnIndexOrThrow(DownloadInfo.DL_CREATE_TIME))
            }
        } catch (e: Exception) {
            LogUtils.e("convertDownloadInfo failed: ${e.message}")
            null
        }
    }

    /**
     * 关闭数据库
     */
    fun close() {
        dbHelper.close()
    }
}
