/*
 * Helpers shared by the job tests: they make real media with the host's ffmpeg, measure it with
 * ffprobe, copy it into the Robolectric media store, and tell the shadowed retriever and player
 * what it holds. They also drive the app from outside, by running the service a screen started,
 * pumping the main looper and faking finger drags. A test usually calls makeVideo or makeTone,
 * then addVideo or addSong, then builds an activity and waits with idleUntil. After a save it
 * calls runStartedService and then waits for a toast. Every tool failure or timeout fails the test
 * through assertTrue rather than throwing.
 */
package com.alrora.videoeditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.alrora.videoeditor.service.ConvertService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part of the tests: media made with Debian's ffmpeg and put on the device's media
 * store, the shadows told what the files hold, started services run, and waiting for ffmpeg.
 */
public final class TestDevice {

    private TestDevice() {
    }

    /** Runs a command of Debian's ffmpeg tools and returns its output. */
    public static String run(String... command) throws IOException, InterruptedException {
        // Merging stderr into stdout matters because ffmpeg writes its log to stderr, and callers
        // such as the volumedetect check parse that log from the returned string.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read in full before waiting, so a chatty tool cannot block on a full pipe.
        // The 60 s limit therefore only bounds the time after the tool closes its output.
        String output = new String(process.getInputStream().readAllBytes());
        // The tool's own log becomes the failure message. If waitFor times out, the short-circuit
        // skips exitValue, which would throw on a live process.
        assertTrue(output, process.waitFor(60, TimeUnit.SECONDS) && process.exitValue() == 0);
        return output;
    }

    /**
     * A test-pattern video of the given length and size ("320x240"), with a tone when sound. A
     * key frame each second, as phone cameras give, lets a stream copy cut on whole seconds.
     */
    public static File makeVideo(String name, double seconds, String size, boolean sound) throws Exception {
        // Each call gets a new temp directory, so the same name can be made twice without
        // clashing. The file keeps the given name, which becomes the media store display name.
        File file = new File(Files.createTempDirectory("media").toFile(), name);
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-f", "lavfi", "-i",
                "testsrc=duration=" + seconds + ":size=" + size + ":rate=25"));
        if (sound) {
            // Both inputs last the given number of seconds; -shortest ends the file with the
            // shorter one.
            command.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest"));
        }
        // At 25 frames per second, -g 25 puts a key frame every 25 frames. A 5 s video thus has
        // key frames at 0, 1, 2, 3 and 4 s.
        command.addAll(Arrays.asList("-g", "25", file.getPath()));
        run(command.toArray(new String[0]));
        return file;
    }

    /** A tone of the given length. */
    public static File makeTone(String name, double seconds) throws Exception {
        File file = new File(Files.createTempDirectory("media").toFile(), name);
        // ffmpeg chooses the container and codec from the file's extension, so "a.mp3" gives MP3
        // and "b.wav" gives WAV.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, file.getPath());
        return file;
    }

    /** The file's length in milliseconds, as ffprobe reads it. */
    public static long durationMs(File file) throws Exception {
        // nw=1:nk=1 drops the section wrapper and the key, leaving one bare number of seconds such
        // as "4.000000".
        String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", file.getPath()).trim();
        // The seconds become rounded milliseconds: "4.000000" gives 4000, and "2.0235" gives
        // round(2023.5) = 2024.
        return Math.round(Double.parseDouble(seconds) * 1000);
    }

    /** The codec types of the file's streams, e.g. "video,audio". */
    public static String streams(File file) throws Exception {
        // csv=p=0 prints one codec type per line in stream order. For a video with sound,
        // "video\naudio" becomes "video,audio".
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", file.getPath()).trim().replace("\n", ",");
    }

    /** Puts a video on the device (media store row and file), dated dateAdded (seconds); returns its device path. */
    public static String addVideo(File file, long dateAdded) throws Exception {
        // The dateAdded values that tests pass, such as 1000 and 2000, set the order of the app's
        // date-sorted lists.
        return add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4", "Movies/", file, dateAdded);
    }

    /** Puts a song on the device; returns its device path. */
    public static String addSong(File file) throws Exception {
        return add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio/mpeg", "Music/", file, 0);
    }

    /**
     * Inserts a row, copies the bytes in through the resolver and reads back the DATA path the
     * store chose, which may differ from the display name. Size and duration are measured from
     * that device copy and written in a second update, together with the date. Finally the path is
     * described to the shadows.
     */
    private static String add(Uri collection, String mime, String folder, File file, long dateAdded) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        Uri uri = app.getContentResolver().insert(collection, values);
        // Try-with-resources closes both streams even if the copy fails midway.
        try (OutputStream out = app.getContentResolver().openOutputStream(uri);
             InputStream in = Files.newInputStream(file.toPath())) {
            in.transferTo(out);
        }
        String path;
        // Only the row just inserted is queried. The first column of the first row is the device
        // path.
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        // The duration is measured on the device copy rather than the source file, so it matches
        // what the app will read.
        long duration = durationMs(new File(path));
        ContentValues update = new ContentValues();
        update.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        update.put(MediaStore.MediaColumns.DURATION, duration);
        update.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        app.getContentResolver().update(uri, update, null, null);
        // Without this step, the app's retriever and player calls for this path would not return
        // the real duration.
        describe(path);
        return path;
    }

    /** Tells the shadowed retriever and player the real length of a file on the device, and the retriever whether it has sound. */
    public static void describe(String path) throws Exception {
        long duration = durationMs(new File(path));
        // The shadow answers by path and key. The duration is stored as a string of milliseconds,
        // as the real retriever returns it.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        // The has-audio key is only set when ffprobe lists an audio stream, so a silent video has
        // no entry for that key at all.
        if (streams(new File(path)).contains("audio")) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
        // The player's length is given as an int of milliseconds, cast from the ffprobe value.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) duration, 0));
    }

    /** Runs what the main looper has, until the condition holds (ffmpeg works on its own thread). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The same 60 s wall-clock limit as run, since the condition often waits on an ffmpeg job.
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            // Each pass runs whatever is due on the main looper. Results that a background thread
            // posts later are picked up on later passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that holds at the
            // deadline still passes. The sleep gives background threads time to progress.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Runs the ConvertService that a screen started, as Android would. */
    public static Intent runStartedService() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow keeps a queue of started services, and taking the next intent removes it. A
        // second save therefore needs a second call.
        Intent intent = shadowOf(app).getNextStartedService();
        assertTrue("no service started", intent != null);
        // create and then startCommand with flags 0 and startId 1 play the part Android plays. The
        // intent is returned so tests can read its command extras.
        Robolectric.buildService(ConvertService.class, intent).create().startCommand(0, 1);
        return intent;
    }

    /** Drags on a view from one fraction of its width to another, as a finger would. */
    public static void drag(View view, float from, float to) {
        // The drag runs along the view's vertical middle. The fractions scale with the width: on a
        // 320 px view, 0.2 lands at x = 64.
        float y = view.getHeight() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        // DOWN, one MOVE straight to the target, then UP, all sharing one down time and spaced 10
        // ms apart, with no meta keys.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from * view.getWidth(), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, to * view.getWidth(), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, to * view.getWidth(), y, 0));
    }
}
