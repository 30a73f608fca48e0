package com.privarex.xiaoy.utils;

import android.net.Uri;

import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.XYConstants;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * 外置SD卡路径. The app's external files folders beyond the first lie on removable cards, as
     * <card>/Android/data/<package>/files; the first card found gives its root. Without a card
     * this is the primary storage, XYConstants.ENVIROMENT_DIR.
     */
    public static String getExternalPath() {
        File[] dirs = XYApp.get().getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                if (index > 0) {
                    return path.substring(0, index);
                }
            }
        }
        return XYConstants.ENVIROMENT_DIR;
    }

    /**
     * 文件大小描述, at most two decimals: 512 gives "512B", 1536 gives "1.5K", 5242880 gives "5M".
     */
    public static String getFileSizeString(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "M";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "G";
    }

    /**
     * 删除文件或整个文件夹. Each deleted file is reported to a non-null listener with its size;
     * once the listener stops running nothing more is deleted.
     */
    public static void delFileTree(File file, RecursionDeleteListener listener) {
        if (listener != null && !listener.isRunning()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    delFileTree(child, listener);
                }
            }
        }
        boolean isFile = file.isFile();
        long size = file.length();
        if (file.delete() && isFile && listener != null) {
            listener.onDeleteFile(file.getAbsolutePath(), size);
        }
    }

    /**
     * 下载中的临时文件, in XYConstants.DEFAULT_TEMP_DIR: the downloaded file's name plus ".tmp",
     * so the APK scan does not take a partial file for an APK.
     */
    public static File getDownloadingTmpFile(String url, String name) {
        File dir = new File(XYConstants.DEFAULT_TEMP_DIR);
        dir.mkdirs();
        return new File(dir, getFileName(name, url) + ".tmp");
    }

    /**
     * 下载完成的文件, in XYConstants.DEFAULT_DOWNLOADED_DIR.
     */
    public static File getDownloadedFile(String name, String url) {
        File dir = new File(XYConstants.DEFAULT_DOWNLOADED_DIR);
        dir.mkdirs();
        return new File(dir, getFileName(name, url));
    }

    /**
     * The name with the suffix of the URL's last path segment, e.g. "game" and
     * "http://host/a/game-1.0.apk" give "game.apk".
     */
    private static String getFileName(String name, String url) {
        String segment = Uri.parse(url).getLastPathSegment();
        int dot = segment == null ? -1 : segment.lastIndexOf('.');
        return dot < 0 ? name : name + segment.substring(dot);
    }
}
