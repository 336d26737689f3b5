/*
 * File listing and size helpers. listFiles2 lists a directory through a filter and sorts the
 * result with FileNameComparator, which puts directories first and then orders names ignoring
 * case. listFilesBySize takes that sorted list and drops plain files below or above a byte limit.
 */
package com.qiyukf.unicorn.util.file;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FileListUtils {

    /**
     * 获取文件列表。
     *
     * @return 排序之后的文件列表。
     */
    public static List<File> listFiles2(String path, FileFilter filter) {
        File file = new File(path);
        File[] fileArray = file.listFiles(filter);
        List<File> fileList = new ArrayList<>();
        // listFiles returns null when the path is not a directory or cannot be read, and an empty
        // list is returned in that case.
        if (fileArray == null) {
            return new ArrayList<File>();
        }
        for (int i = 0; i < fileArray.length; i++) {
            fileList.add(fileArray[i]);

        }
        Collections.sort(fileList, new FileNameComparator());
        return fileList;
    }

    /**
     * 判断文件是否存在
     */
    public static boolean isExistingFile(File file) {
        return file != null && file.exists() && file.isFile();
    }

    /**
     * 文件大小的友好显示
     *
     * @param fileSize byte
     */
    public static String formatSize(long fileSize) {
        // A zero or negative size prints "0" with no unit.
        if (fileSize <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The unit index is the integer part of log base 1024 of the size. Example: 1536 bytes
        // gives about 1.06, so index 1; then 1536/1024 = 1.5, which the "#" pattern rounds
        // half-even to "2 KB".
        int digitGroups = (int) (Math.log10(fileSize) / Math.log10(1024));
        return new DecimalFormat("#").format(fileSize / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * 返回文件大小(单位byte)
     */
    public static long fileLength(File file) {
        // -1 marks a null file, a missing path or a directory.
        if (!isExistingFile(file)) return -1;
        return file.length();
    }

    public static List<File> listFilesBySize(String path, FileFilter filter, boolean isMin, long limit) {
        List<File> fileList = FileListUtils.listFiles2(path, filter);
        Iterator<File> itr = fileList.iterator();
        while (itr.hasNext()) {
            File subFile = itr.next();
            // Directories are never removed, whatever the limit.
            if (subFile.isFile()) {
                long fileSize = FileListUtils.fileLength(subFile);
                // When isMin is true, files of at least limit bytes are kept; when it is false,
                // files of at most limit bytes are kept. A size equal to the limit is kept either
                // way.
                if (isMin) {
                    if (fileSize < limit) {
                        itr.remove();
                    }
                } else {
                    if (fileSize > limit) {
                        itr.remove();
                    }
                }
            }
        }
        return fileList;
    }
}
