/*
 * A process-wide flag kept in a static field; it resets when the process restarts.
 */
package cn.miteren.videoplayer.utils;

public class Constants {
    /**
     * 用户已在移动网络下确认继续下载
     */
    public static boolean Already_Warn_DownLoad_User = false;
}
