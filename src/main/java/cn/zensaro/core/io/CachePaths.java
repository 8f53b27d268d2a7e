/*
 * Builds media directory paths under the app's internal files directory as
 * files/uid/targetType/targetId_appKey/kind, with one kind per media type. The path builders never
 * touch the disk; directories are made only when getFile is called.
 */
package cn.zensaro.core.io;

import android.content.Context;

import java.io.File;

/**
 * Where received media is kept: a directory per user, conversation and kind under the app's files.
 */
public final class CachePaths {

    public static String getImageDir(Context context, String uid, String targetType, String targetId, String appKey) {
        return getMediaDir(context, uid, targetType, targetId, appKey, "image");
    }

    public static String getScaledImageDir(Context context, String uid, String targetType, String targetId, String appKey) {
        return getMediaDir(context, uid, targetType, targetId, appKey, "image_scaled");
    }

    public static String getVoiceDir(Context context, String uid, String targetType, String targetId, String appKey) {
        return getMediaDir(context, uid, targetType, targetId, appKey, "voice");
    }

    public static String getFileDir(Context context, String uid, String targetType, String targetId, String appKey) {
        return getMediaDir(context, uid, targetType, targetId, appKey, "file");
    }

    /** The file in dir, which is made if missing. */
    public static File getFile(String dir, String fileId) {
        File directory = new File(dir);
        // The result of mkdirs is ignored. If the directory exists or can't be made, the File is
        // still returned, and the failure only shows when the file is used.
        directory.mkdirs();
        return new File(directory, fileId);
    }

    public static String getFilePath(Context context, String name) {
        return new File(context.getFilesDir(), name).getPath();
    }

    private static String getMediaDir(Context context, String uid, String targetType, String targetId,
            String appKey, String kind) {
        // For uid "u1", targetType "group", targetId "42" and app key "k", getImageDir gives
        // <filesDir>/u1/group/42_k/image. The values are joined as they are, so a null becomes
        // "null".
        return context.getFilesDir() + File.separator + uid + File.separator + targetType + File.separator
                + targetId + "_" + appKey + File.separator + kind;
    }
}
