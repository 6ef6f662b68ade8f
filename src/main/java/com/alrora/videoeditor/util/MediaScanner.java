/*
 * scan and scanFile both hand one path to MediaScannerConnection with the mime type left null, so
 * the scanner judges the file itself; scan also logs the result. scanRenamedFile scans the old
 * path first, then scans the new one with logging.
 */
package com.alrora.videoeditor.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells the device's media store about new, renamed and deleted files, and reads the length from
 * ffmpeg's description of a file.
 */
public class MediaScanner {

    /**
     * One or more hour digits, then two-digit minutes and seconds and an optional fraction:
     * "Duration: 00:01:05.32, start" gives "00:01:05.32".
     */
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+:\\d{2}:\\d{2}(\\.\\d+)?)");

    /**
     * The "HH:MM:SS.xx" after "Duration: " in ffmpeg's output, or "" when it gives none (N/A, or
     * a file it can't read).
     */
    public static String getDuration(String output) {
        Matcher matcher = DURATION.matcher(output);
        return matcher.find() ? matcher.group(1) : "";
    }

    public static void scan(Context context, String title, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null,
                (scannedPath, uri) -> Logger.log("scanned " + title + ": " + uri));
    }

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void scanRenamedFile(String oldPath, String newPath, String title, Context context) {
        scanFile(context, oldPath);
        scan(context, title, newPath);
    }
}
