/*
 * Converts DownloadInfo into React Native bridge maps and arrays so a record can be sent to
 * JavaScript. Null strings are sent as empty strings, and Long fields are sent as doubles. The
 * list form converts each item with toWritableMap.
 */
@file:JvmName("DownloadInfoKt")

package cn.miteren.videoplayer.bean

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

fun DownloadInfo.toWritableMap(): WritableMap {
    val downloadInfoMap = Arguments.createMap()

    // Replacing null with an empty string means the JavaScript side always gets a string and never
    // a null.
    downloadInfoMap.putString("videoId", this.videoId ?: "")
    downloadInfoMap.putString("verificationCode", this.verificationCode ?: "")
    downloadInfoMap.putString("videoTitle", this.videoTitle ?: "")
    downloadInfoMap.putInt("videoType", this.videoType)
    downloadInfoMap.putString("sysClassId", this.sysClassId ?: "")
    // WritableMap has no put for longs, so Long values go as doubles. They stay exact only up to
    // 2^53.
    downloadInfoMap.putDouble("videoTime", this.videoTime.toDouble())
    downloadInfoMap.putDouble("fileLength", this.fileLength.toDouble())
    downloadInfoMap.putDouble("dlProgress", this.dlProgress.toDouble())
    downloadInfoMap.putDouble("historyTime", this.historyTime.toDouble())
    downloadInfoMap.putString("year", this.year ?: "")
    downloadInfoMap.putInt("downloadStatus", this.downloadStatus)
    downloadInfoMap.putString("format", this.format ?: "")
    downloadInfoMap.putString("downloadPath", this.downloadPath ?: "")
    downloadInfoMap.putInt("isNewVersion", this.isNewVersion)
    downloadInfoMap.putString("createTime", this.createTime ?: "")
    return downloadInfoMap
}

/**
 * Keeps the list order, and an empty list gives an empty array.
 */
fun List<DownloadInfo>.toWritableArray(): WritableArray {
    val array = Arguments.createArray()
    this.forEach { info ->
        array.pushMap(info.toWritableMap())
    }
    return array
}
