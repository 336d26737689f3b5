/*
 * String and path helpers for file messages: file name and extension extraction, MIME lookup
 * through Android's MimeTypeMap with an aac fallback, human-readable sizes in 1024-based units,
 * and the app's file directory.
 */
package com.qiyukf.unicorn.util.file;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class FileUtil {

    /**
     * 获得没有隐藏路径的文件名
     */
    public static String getFileName(String displayName) {
        // A name with no slash, or with a slash as its last character, is returned unchanged:
        // "a/b.txt" becomes "b.txt", but "a/" stays "a/".
        if (displayName != null && displayName.length() > 0) {
            int index = displayName.lastIndexOf('/');

            if (index > -1 && index < (displayName.length() - 1)) {
                displayName = displayName.substring(index + 1);
            }
        }
        return displayName;
    }

    /**
     * 获得文件名的扩展名
     */
    public static String getExtension(String displayName) {
        if (displayName != null && displayName.length() > 0) {
            int index = displayName.lastIndexOf('.');
            // The last dot wins and case is kept: "archive.tar.gz" gives "gz". A dot in the last
            // position, as in "file.", gives "".
            if (index > -1 && index < (displayName.length() - 1)) {
                return displayName.substring(index + 1);
            }
        }
        return "";
    }

    public static String getMimeType(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        String type = null;
        String extension = getExtension(fileName);
        if (!TextUtils.isEmpty(extension)) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    extension);
        }
        // The aac fallback applies only when MimeTypeMap has no entry. Other unknown extensions
        // return null, while an empty name returns "".
        if (TextUtils.isEmpty(type)) {
            if (TextUtils.equals(extension, "aac")) {
                type = "audio/aac";
            }
        }
        Log.i("FileUtil", "fileName:" + fileName + " type:" + type);
        return type;
    }

    public enum SizeUnit {
        Byte,
        KB,
        MB,
        GB,
        TB,
        Auto,
    }

    /**
     * 格式化大小（输出带单位，自动选择单位）
     */
    public static String formatSize(long size) {
        return formatSize(size, SizeUnit.Auto);
    }

    /**
     * 格式化大小（输出带单位，指定单位）
     */
    public static String formatSize(long size, SizeUnit unit) {
        // Auto picks the largest unit that does not exceed the size. The GB bound uses 1024.0
        // because 1024^4 overflows int arithmetic.
        if (unit == SizeUnit.Auto) {
            if (size < 1024) {
                unit = SizeUnit.Byte;
            } else if (size < 1024 * 1024) {
                unit = SizeUnit.KB;
            } else if (size < 1024 * 1024 * 1024) {
                unit = SizeUnit.MB;
            } else if (size < 1024.0 * 1024 * 1024 * 1024) {
                unit = SizeUnit.GB;
            } else {
                unit = SizeUnit.TB;
            }
        }
        switch (unit) {
            case KB:
                // KB is truncated to a whole number, so 1536 bytes prints "1 KB". MB and larger
                // units keep one decimal: 1572864 bytes prints "1.5 MB". Locale.US keeps the dot
                // as the decimal separator.
                return String.format(Locale.US, "%d KB", (int) (size / 1024.0));
            case MB:
                return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024));
            case GB:
                return String.format(Locale.US, "%.1f GB", size / (1024.0 * 1024 * 1024));
            case TB:
                return String.format(Locale.US, "%.1f TB", size / (1024.0 * 1024 * 1024 * 1024));
            default:
                return size + " B";
        }
    }

    public static String getAppFileDir(Context context) {
        // With external storage present, the result is the app's external files dir plus
        // "/com.qiyukf.unicorn/", ending in a slash. Otherwise it is the public external storage
        // root plus "/" and the package name, with no trailing slash.
        if (context.getExternalFilesDir(null) != null) {
            //有外部存储
            File appFilesDir = context.getExternalFilesDir(null);
            if (appFilesDir == null) {
                return Environment.getExternalStorageDirectory() + "/" + context.getPackageName();
            } else {
                return appFilesDir.getAbsolutePath().concat("/").concat("com.qiyukf.unicorn/");
            }
        } else {
            return Environment.getExternalStorageDirectory() + "/" + context.getPackageName();
        }
    }

}
