/*
 * Strips the folder part and the last extension from a path string, treating both '/' and '\' as
 * separators whatever the platform.
 */
package com.dorvero.android.ads.util;

import java.io.File;

public final class FileNameUtil {

    private static final char separatorChar = File.separatorChar;

    /**
     * Examples: "dir\photo.v1.jpg" gives "photo.v1", "README" stays "README", ".bashrc" gives the
     * empty string, and null gives null.
     */
    public static String getFileNameWithoutExtension(String filename) {
        String noExt = null;
        String fName;
        // Strip any leading directory path
        if (filename == null) {
            fName = null;
        } else {
            fName = filename.substring(indexOfLastSeparator(filename) + 1);
        }
        if (fName != null) {
            // 46 is the char code of '.', so this finds the last dot.
            int index = fName.lastIndexOf(46);
            if (indexOfLastSeparator(fName) > index) {
                index = -1;
            }
            if (index == -1) {
                noExt = fName;
            } else {
                noExt = fName.substring(0, index);
            }
        }
        return noExt;
    }

    /**
     * Returns the larger of the last '/' (47) and '\' (92) positions, or -1 for null or when
     * neither is present.
     */
    private static int indexOfLastSeparator(String filename) {
        if (filename == null) {
            return -1;
        }
        int lastUnixPos = filename.lastIndexOf(47);
        int lastWindowsPos = filename.lastIndexOf(92);
        return Math.max(lastUnixPos, lastWindowsPos);
    }
}
