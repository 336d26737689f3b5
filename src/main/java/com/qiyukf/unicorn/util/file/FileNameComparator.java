/*
 * Orders files for listing: directories come before plain files, and any other pair is ordered by
 * name ignoring case. The raw Comparator casts both arguments to File.
 */
package com.qiyukf.unicorn.util.file;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator {

    public int compareFiles(File file1, File file2) {

        if (file1 == file2) {
            return 0;
        }
        if (file1.isDirectory() && file2.isFile()) {
            return -1;
        } else if (file1.isFile() && file2.isDirectory()) {
            return 1;
        } else {
            // Two directories, two plain files, or entries that are neither (such as missing
            // paths) all fall through to name order.
            return file1.getName().compareToIgnoreCase(file2.getName());
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareFiles((File) o1, (File) o2);
    }
}
