/*
 * Stores text strings as files in one directory and maps each key to its file path, so that
 * lookups return a path rather than the text. put writes a file only for keys not yet in the map,
 * while get checks the map first and then looks on disk for a file named after the key. Because of
 * that disk check, files written by an earlier instance in the same directory are still found.
 * Both methods turn keys into file names through createFilePath, so they always agree on the name.
 */
package com.dorvero.android.ads.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DiskCache {
	private static final String TAG = "DiskLruCache"; // All log messages will be tagged with this string.
	private final File cacheDir;
	/**
	 * Maps each key to the absolute path of its file, and only put adds to it; the LinkedHashMap
	 * is in access order, so each lookup moves the entry to the end, and the wrapper makes each
	 * single call synchronized.
	 */
	private final Map<String, String> entries = Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));

	/**
	 * Running sum, in bytes, of the lengths of files written through put on this instance.
	 */
	private int totalSize = 0;

	private DiskCache(final File cacheDir, final long maxSize) {
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            this.cacheDir = cacheDir;
	}

	/**
	 * Creates a DiskCache which stores files in the given directory, creating the directory if needed.
	 *
	 * @param cacheDir Location for cached files.
	 * @param maxSize Not used; the cache is always created with a 5 MB limit.
	 * @return diskLruCache - a new DiskCache, or null if the location is not a writable directory
	 */
    public static DiskCache create(final File cacheDir, final long maxSize) {
        DiskCache diskLruCache = null;

        // mkdir creates only the last folder, so if a parent is missing the folder stays absent
        // and the check below returns null.
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }

        if (cacheDir.isDirectory() && cacheDir.canWrite()) {
            diskLruCache = new DiskCache(cacheDir, 5242880L);
        }
        return diskLruCache;
    }

	/**
	 * Removes every '*' from the key, URL-encodes it as UTF-8 and prefixes "story_"; for example,
	 * key "a b*c" becomes ".../story_a+bc", so keys that differ only by '*' share one file.
	 */
	private static String createFilePath(final File cacheDir, final String key) {
        String filePath = null;
        try
        {
            filePath = cacheDir.getAbsolutePath() + File.separator + "story_" + URLEncoder.encode(key.replace("*", ""), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "createFilePath - " + e);
        }
        return filePath;
	}

	/**
	 * FileWriter creates or truncates the file and uses the platform default charset; the writer
	 * is closed in finally, and any write error propagates to put.
	 */
	private static boolean writeFile(final String story, final String filePath) throws IOException, FileNotFoundException {
        boolean written = false;
        BufferedWriter br = null;

        try
        {
            br = new BufferedWriter(new FileWriter(filePath));
            br.write(story);
            written = true;
        } finally {
            if (br != null) {
                br.close();
            }
        }
        return written;
	}

    /**
     * Returns a file path or null, never the text. A map hit is returned without checking the
     * disk, while a miss is returned only if the derived file exists and is not added to the map.
     */
    public String get(final String key) {
    	String filePath = entries.get(key);
        if (filePath != null) {
            Log.d(TAG, "Disk cache hit");
        } else {
            filePath = createFilePath(cacheDir, key);
            if (!new File(filePath).exists()) {
            	filePath = null;
            }
        }
        return filePath;
    }

    public void put(final String key, final String story) {
    	// A key already in the map is not rewritten, but a file left by an earlier instance is
    	// overwritten, since it is not in this instance's map.
    	if (entries.get(key) == null) {
            try {
                final String file = createFilePath(cacheDir, key);

                if (writeFile(story, file)) {
                    entries.put(key, file);
                    entries.size();
                    // The length is read after writeFile has closed the writer, so it counts all
                    // the flushed bytes.
                    totalSize += new File(file).length();
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Error in put: " + e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, "Error in put: " + e.getMessage());
            }
        }
    }
}
