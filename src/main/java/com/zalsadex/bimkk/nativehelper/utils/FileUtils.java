/*
 * Small java.io helpers: a recursive byte total, a readable size string, a recursive delete, a
 * channel copy and a length that is 0 for a missing file.
 */
package com.zalsadex.bimkk.nativehelper.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class FileUtils {

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Bytes of every file below dir; 0 for a folder that does not exist.
     */
    public static long getDirFileSize(File dir) {
        // A plain file returns its own length, which ends the recursion at leaves; listFiles is
        // null for a missing or unreadable folder, which adds 0.
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirFileSize(child);
            }
        }
        return size;
    }

    /**
     * For example 0 gives "0B", 1536 gives "1.50KB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        double value = size;
        int unit = 0;
        // 5368709120 bytes divides three times to 5.0 and prints "5.00GB"; the unit stops at TB,
        // so 2^50 bytes prints "1024.00TB". DecimalFormat follows the default locale for its
        // decimal separator.
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.00").format(value) + SIZE_UNITS[unit];
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static void deleteDirectory(String dirPath) {
        deleteFile(new File(dirPath));
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first so each folder is empty when its own delete runs; delete
                // results are ignored.
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Copies the stream into target and closes both; false when the copy failed.
     */
    public static boolean copyFileToOtherFile(FileInputStream input, File target) {
        try (FileChannel in = input.getChannel(); FileChannel out = new FileOutputStream(target).getChannel()) {
            long size = in.size();
            long position = 0;
            while (position < size) {
                // transferTo may move fewer bytes than asked, so the loop repeats from the new
                // position until size is reached.
                position += in.transferTo(position, size - position, out);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }
}
