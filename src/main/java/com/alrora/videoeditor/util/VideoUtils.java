/*
 * Gathers VideoModel and MusicModel lists from the media store or a studio folder, then sorts and
 * filters them. It also formats sizes, times, paths and dates for display. It pulls stream,
 * duration and progress details out of ffmpeg's text output. getVideos and loadVideos both end in
 * sort, and both store dates in milliseconds, so its date orders compare like with like. Each
 * metadata read opens its own MediaMetadataRetriever for the file.
 */
package com.alrora.videoeditor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alrora.videoeditor.model.MusicModel;
import com.alrora.videoeditor.model.VideoModel;
import com.halilibo.bettervideoplayer.util.PlayerUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device's videos and songs, the studio's folders, and the formatting and ffmpeg output
 * reading that the screens share.
 */
public class VideoUtils {

    /**
     * Hours of any width, two-digit minutes, and seconds with an optional fraction, captured in
     * groups 1, 2 and 3.
     */
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2}(\\.\\d+)?)");

    /**
     * The device's videos from the media store, in the given sort order. Videos under
     * excludedFolder are left out, as are, when asked, those whose file is gone and those of no
     * known length.
     */
    public static List<VideoModel> getVideos(Context context, int sortOrder, String excludedFolder,
                                             boolean existingOnly, boolean withDurationOnly) {
        List<VideoModel> videos = new ArrayList<>();
        String[] projection = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_ADDED};
        // The query can return null; try-with-resources skips closing a null resource, and the
        // loop's null check skips reading it.
        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes follow the projection: 0 path, 1 display name, 2 title, 3 artist,
                // 4 size, 5 duration, 6 date added.
                String path = cursor.getString(0);
                long duration = cursor.getLong(5);
                // excludedFolder matches anywhere in the path, as a plain substring.
                if (path == null
                        || (excludedFolder != null && path.contains(excludedFolder))
                        || (existingOnly && !new File(path).exists())
                        || (withDurationOnly && duration <= 0)) {
                    continue;
                }
                String name = cursor.getString(1) != null ? cursor.getString(1) : new File(path).getName();
                // DATE_ADDED is in seconds, so it is scaled to milliseconds to match loadVideos'
                // lastModified.
                videos.add(new VideoModel(path, name, cursor.getString(2), cursor.getString(3),
                        cursor.getLong(4), String.valueOf(duration), cursor.getLong(6) * 1000));
            }
        }
        sort(videos, sortOrder);
        return videos;
    }

    /**
     * The files of one studio folder (a path under external storage such as
     * "/BVideoEditor/Cutter"), with their length read from the file, in the given sort order.
     */
    public static List<VideoModel> loadVideos(Context context, String studioPath, int sortOrder) {
        List<VideoModel> videos = new ArrayList<>();
        // Only plain files are listed; listFiles returns null for a missing or unreadable folder,
        // which leaves the list empty.
        File[] files = new File(Environment.getExternalStorageDirectory(), studioPath).listFiles(File::isFile);
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                // The title drops the last extension, so "clip.final.mp4" gives "clip.final"; dot
                // > 0 keeps a name like ".nomedia" whole.
                videos.add(new VideoModel(file.getAbsolutePath(), name, dot > 0 ? name.substring(0, dot) : name,
                        "", file.length(), String.valueOf(readDuration(file.getAbsolutePath())), file.lastModified()));
            }
        }
        sort(videos, sortOrder);
        return videos;
    }

    /**
     * The file's length in milliseconds, or 0 when it can't be read.
     */
    public static long readDuration(String path) {
        String duration = readMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION);
        // A null value, from a file the retriever can't read or one that reports no duration,
        // counts as 0.
        return duration == null ? 0 : Long.parseLong(duration);
    }

    /**
     * Whether the file has a sound stream, as the device's retriever reads it.
     */
    public static boolean hasAudio(String path) {
        // Only the exact text "yes" counts; the null from an unreadable file gives false.
        return "yes".equals(readMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
    }

    /**
     * One value of the file's metadata, or null when it can't be read.
     */
    private static String readMetadata(String path, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(key);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // release is wrapped so that a failure in it is only logged and doesn't replace the
            // value already being returned.
            try {
                retriever.release();
            } catch (Exception e) {
                Logger.log("release: " + e.getMessage());
            }
        }
    }

    /**
     * Sorts by name (0 A-Z, 1 Z-A, ignoring case) or by date added (2 oldest first, 3 newest
     * first).
     */
    public static void sort(List<VideoModel> videos, int sortOrder) {
        Comparator<VideoModel> comparator;
        // Any other value, negative ones included, falls to newest first. Collections.sort is
        // stable, so equal names or dates keep their earlier order.
        switch (sortOrder) {
            case 0:
                comparator = (a, b) -> a.getName().compareToIgnoreCase(b.getName());
                break;
            case 1:
                comparator = (a, b) -> b.getName().compareToIgnoreCase(a.getName());
                break;
            case 2:
                comparator = (a, b) -> Long.compare(a.getDateAdded(), b.getDateAdded());
                break;
            default:
                comparator = (a, b) -> Long.compare(b.getDateAdded(), a.getDateAdded());
                break;
        }
        Collections.sort(videos, comparator);
    }

    /**
     * The device's songs from the media store, by name.
     */
    public static List<MusicModel> getAllMusic(Context context) {
        List<MusicModel> musics = new ArrayList<>();
        String[] projection = {
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION};
        // The provider sorts by display name ascending; rows without a file path are skipped.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Audio.Media.DISPLAY_NAME + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getString(1) != null) {
                    musics.add(new MusicModel(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
                }
            }
        }
        return musics;
    }

    /**
     * The videos whose name holds the text, ignoring case; all of them for an empty text.
     */
    public static List<VideoModel> filter(List<VideoModel> videos, String text) {
        List<VideoModel> result = new ArrayList<>();
        for (VideoModel video : videos) {
            if (contains(video.getName(), text)) {
                result.add(video);
            }
        }
        return result;
    }

    public static List<MusicModel> searchMusic(List<MusicModel> musics, String text) {
        List<MusicModel> result = new ArrayList<>();
        for (MusicModel music : musics) {
            if (contains(music.getName(), text)) {
                result.add(music);
            }
        }
        return result;
    }

    private static boolean contains(String name, String text) {
        // Locale.ROOT keeps lowercasing the same on every device locale. A null name never
        // matches, and an empty text matches every other name.
        return name != null && name.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }

    /**
     * Bytes as B, KB, MB or GB with one decimal, e.g. 1572864 gives "1.5 MB".
     */
    public static String formatSize(long size) {
        // Under 1024 the raw byte count is shown, e.g. 1023 gives "1023 B".
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Division stops at GB, so 5 × 1024^4 bytes shows as "5120.0 GB"; Locale.US keeps the
        // decimal point a dot.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * Milliseconds as MM:SS, or H:MM:SS from an hour up.
     */
    public static String formatDuration(long duration) {
        return PlayerUtils.formatTime(duration, false);
    }

    /**
     * The part of a path after its last separator.
     */
    public static String formatPath(String path) {
        // With no '/', lastIndexOf gives -1 and the whole string comes back.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * A time in milliseconds, given as text, in the given date pattern.
     */
    public static String formatDate(String millis, String pattern) {
        // Formatted in the device's default locale and time zone; a fresh SimpleDateFormat on each
        // call means no formatter is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(millis)));
    }

    /**
     * The extension with its dot, e.g. ".mp4", or "" when the name has none.
     */
    public static String getExtension(String path) {
        // Only the last path part is searched, so a dot in a folder name doesn't count:
        // "/a.b/file" gives "", and "x.tar.gz" gives ".gz".
        String name = formatPath(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * The description of the first audio stream in ffmpeg's output ("aac (LC) ..."), or "" when
     * the file has none.
     */
    public static String getAudioStream(String output) {
        return getStream(output, "Audio: ");
    }

    /**
     * The description of the first video stream in ffmpeg's output ("h264 ..."), or "".
     */
    public static String getVideoStream(String output) {
        return getStream(output, "Video: ");
    }

    private static String getStream(String output, String kind) {
        // Only a line holding both "Stream #" and the kind counts: "Stream #0:1(und): Audio: aac
        // (LC), 44100 Hz" gives "aac (LC), 44100 Hz". The first such line wins.
        for (String line : output.split("\n")) {
            int start = line.indexOf(kind);
            if (line.contains("Stream #") && start >= 0) {
                return line.substring(start + kind.length()).trim();
            }
        }
        return "";
    }

    /**
     * How far, in percent of durationSeconds, an ffmpeg progress line ("... time=00:00:01.50 ...")
     * has come, at most 100; -1 for a line without a time.
     */
    public static int getProgress(String line, long durationSeconds) {
        Matcher matcher = TIME.matcher(line);
        // A duration of 0 or less also gives -1, which keeps the division below from dividing by
        // zero.
        if (!matcher.find() || durationSeconds <= 0) {
            return -1;
        }
        // "time=00:01:30.00" gives 90 seconds; against 180 that is 90 × 100 / 180 = 50. A time
        // past the end is held at 100.
        double seconds = Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60
                + Double.parseDouble(matcher.group(3));
        return (int) Math.min(100, seconds * 100 / durationSeconds);
    }

    public static void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Removes the media store's row of a file.
     */
    public static void deleteVideoRecord(Context context, String path) {
        // Only rows whose stored path equals the given path exactly are removed.
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{path});
    }

    /**
     * Asks the device to scan external storage again after files were deleted.
     */
    public static void notifyMediaChanged(Activity activity) {
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(Environment.getExternalStorageDirectory())));
    }
}
