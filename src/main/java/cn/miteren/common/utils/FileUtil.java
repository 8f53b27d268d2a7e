/*
 * Resolves and creates the app's storage directories, and offers an existence check and recursive
 * deletion. The two path fields are computed once, when the class is first used, so
 * MyApplication's context must be available by then.
 */
package cn.miteren.common.utils;

import android.content.Context;

import cn.miteren.common.base.MyApplication;

import java.io.File;

public class FileUtil {
    /**
     * 讲义保存目录
     */
    public static String handoutPath = directory("handout");
    /**
     * 数据库保存目录
     */
    public static String dataBaseFilePath = directory("database");

    /**
     * 应用自己存储下的目录，不存在就创建，结尾不带分隔符
     */
    private static String directory(String name) {
        Context context = MyApplication.getContext();
        File dir = context.getExternalFilesDir(name);
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files directory is used instead.
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        // The result of mkdirs is not checked; the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static boolean fileIsExists(String path) {
        try {
            return new File(path).exists();
        } catch (Exception e) {
            // Any exception, such as one from a null path, is reported as the file not existing.
            return false;
        }
    }

    /**
     * 删除文件，目录连同其中内容一起删除
     */
    public static void clearFileContent(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete fails on a non-empty directory; for a
                // plain file listFiles returns null and only the delete runs.
                clearFileContent(child);
            }
        }
        file.delete();
    }
}
