/*
 * A serializable record of one downloaded video: its identifiers, title, sizes, progress, status,
 * paths and timestamps. Most text fields start as null and the numeric fields start at 0. The
 * companion holds string keys that name the fields.
 */
package cn.miteren.videoplayer.bean

import java.io.Serializable

/**
 * 下载数据结构
 */
class DownloadInfo : Serializable {
    var videoId: String? = null // 视频Id
    var verificationCode: String? = null // 验证码
    var videoTitle: String? = null // 视频标题
    var videoType = 0 // 视频类型
    var sysClassId: String? = null // 班级id
    var videoTime: Long = 0 // 视频时长
    var fileLength: Long = 0 // 文件大小
    var dlProgress: Long = 0 // 下载进度
    var historyTime: Long = 0 // 观看记录时间

    var year : String? = null

    var downloadStatus : Int = 0
    var format: String? = null // 路劲下载路径含格式
    var downloadPath: String? = null // 下载地址
    var isNewVersion = 1// 是否是新版本

    var createTime : String? = null // 下载时间

    constructor() {}
    /**
     * verificationCode is copied only when it is non-null, and the field is already null
     * otherwise, so a null argument leaves it null. isNewVersion is set to 1 again here, the same
     * value as its initializer.
     */
    constructor(videoId: String, verificationCode: String?, videoTitle: String?) {
        isNewVersion = 1
        this.videoId = videoId
        if (verificationCode != null) {
            this.verificationCode = verificationCode
        }
        this.videoTitle = videoTitle
    }

    companion object {
        /**
         * These are mutable vars, so any code can reassign a key at runtime.
         */
        var DL_VIDEO_ID = "videoId" // 视频Id
        var DL_VERIFICATION_CODE = "verificationCode" // 验证码
        var DL_TITLE = "videoTitle" // 视频标题

        var DL_VIDEO_TYPE = "videoType" // 视频类型

        var DL_SYS_CLASS_ID = "sysClassId" // 班级id

        var DL_VIDEO_TIME = "videoTime" // 视频时长


        var DL_FILE_LENGTH = "fileLength" // 文件大小


        var DL_PROGRESS = "downloadProgress" // 下载进度

        var DL_HISTORY_TIME = "historyTime" // 观看记录时间

        var DL_YEAR = "year" // 年份

        var DL_STATUS = "status" // 状态

        var DL_FORMAT = "format" // 路劲下载路径含格式

        var DL_PATH = "downloadPath" // 下载地址

        var DL_IS_NEW_VERSION = "isNewVersion" // 是否是新版本

        var DL_CREATE_TIME = "createTime" // 创建时间

    }
}
