/*
 * Helpers for files on disk. Sizing and deleting walk a tree depth-first through listFiles, and a
 * name helper strips the last extension.
 */
package org.galdalin.kwjzew.utils;

import java.io.File;

public class FileUtil {

    /**
     * 文件或目录（含子目录）的总字节数
     */
    public static long getFileSize(File file) {
        long size = 0;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null when the directory can't be read, so such a directory counts
            // as zero bytes.
            if (files != null) {
                for (File f : files) {
                    size += getFileSize(f);
                }
            }
        } else {
            size = file.length();
        }
        return size;
    }

    /**
     * 删除目录及其中的全部文件
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Children are deleted first because File.delete fails on a non-empty
                    // directory. Their results are ignored, so a failure below shows only as false
                    // for this directory.
                    deleteDir(f);
                }
            }
        }
        return dir.delete();
    }

    /**
     * 去掉扩展名："a.mp3" 得到 "a"
     */
    public static String getFileNameNoEx(String filename) {
        if (filename != null && filename.length() > 0) {
            // Only the last dot counts: "a.b.mp3" gives "a.b" and ".mp3" gives "". A name with no
            // dot, or a null or empty name, comes back unchanged.
            int dot = filename.lastIndexOf('.');
            if (dot > -1) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }
}
