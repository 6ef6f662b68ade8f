// Stand-in for the FFmpeg wrapper library's executor. It runs the system's `ffmpeg` binary
// (found on PATH) instead of a bundled one. Written for this project from its callers; it is not
// that library.
package com.ffmpeg.wrapper.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ffmpeg.wrapper.core.exception.CommandRunningException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one ffmpeg command at a time on a background thread and reports to the main thread.
 */
public class FfmpegExecutor {

    private static FfmpegExecutor instance;

    private Process process;
    private boolean running;
    private boolean killRequested;

    private FfmpegExecutor() {
    }

    /** The single executor; the context is not needed and not kept. */
    public static synchronized FfmpegExecutor getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegExecutor();
        }
        return instance;
    }

    /**
     * Starts ffmpeg with the given arguments (without the program name).
     *
     * @throws CommandRunningException if an earlier command is still running
     */
    public synchronized void execute(String[] args, ExecuteResponseHandler handler)
            throws CommandRunningException {
        if (running) {
            throw new CommandRunningException("An ffmpeg command is already running");
        }
        running = true;
        killRequested = false;
        post(handler::onStart);
        Thread thread = new Thread(() -> run(args, handler), "ffmpeg");
        thread.setDaemon(true);
        thread.start();
    }

    /** True while a command's process runs. */
    public synchronized boolean isRunning() {
        return running;
    }

    /** Destroys the running process, if any; its handler then gets onFailure. */
    public synchronized void killRunningProcess() {
        if (process != null) {
            process.destroy();
        } else if (running) {
            killRequested = true;
        }
    }

    private void run(String[] args, ExecuteResponseHandler handler) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        for (String arg : args) {
            command.add(arg);
        }
        StringBuilder output = new StringBuilder();
        boolean success = false;
        try {
            Process started = new ProcessBuilder(command).redirectErrorStream(true).start();
            synchronized (this) {
                process = started;
                if (killRequested) {
                    started.destroy();
                }
            }
            started.getOutputStream().close();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(started.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    final String progressLine = line;
                    post(() -> handler.onProgress(progressLine));
                }
            }
            success = started.waitFor() == 0;
        } catch (IOException e) {
            output.append(e.toString()).append('\n');
        } catch (InterruptedException e) {
            output.append(e.toString()).append('\n');
            Thread.currentThread().interrupt();
        }
        // Marked idle before the final callbacks, so they may start the next command.
        synchronized (this) {
            process = null;
            running = false;
        }
        final String text = output.toString();
        final boolean ok = success;
        // One post for both, so nothing started from onSuccess/onFailure runs before onFinish.
        post(() -> {
            if (ok) {
                handler.onSuccess(text);
            } else {
                handler.onFailure(text);
            }
            handler.onFinish();
        });
    }

    /** Runs the callback on the main thread (looked up each time, not kept). */
    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
