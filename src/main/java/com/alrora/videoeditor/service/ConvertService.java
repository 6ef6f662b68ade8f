/*
 * Each start intent with the convert action hands its command to the shared FfmpegExecutor. The
 * handler logs progress; on success it scans the new file, and on failure it deletes the file and
 * shows an error. When the run finishes, the service is stopped for that start id. Any other
 * intent is stopped at once. Nothing binds to the service, and START_NOT_STICKY keeps a killed
 * service from being restarted without a pending start.
 */
package com.alrora.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.util.Logger;
import com.alrora.videoeditor.util.MediaScanner;
import com.alrora.videoeditor.util.VideoUtils;
import com.ffmpeg.wrapper.core.ExecuteResponseHandler;
import com.ffmpeg.wrapper.core.FfmpegExecutor;
import com.ffmpeg.wrapper.core.exception.CommandRunningException;

import java.io.File;

/**
 * Runs the ffmpeg command that a screen hands over with "action_start_convert" ("extra_command_execute"),
 * then tells the media store about the new file ("extra_new_video_path") and the user about its
 * title ("extra_video_title"). "extra_duration_destination_file" is the new file's length in
 * seconds, against which the progress is counted.
 */
public class ConvertService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "action_start_convert".equals(intent.getAction())) {
            // A missing duration extra becomes 0, and getProgress then returns -1 for every line,
            // so no progress is logged.
            convert(intent.getStringArrayExtra("extra_command_execute"),
                    intent.getStringExtra("extra_video_title"),
                    intent.getStringExtra("extra_new_video_path"),
                    intent.getIntExtra("extra_duration_destination_file", 0),
                    startId);
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void convert(String[] command, String title, String newPath, int durationSeconds, int startId) {
        try {
            FfmpegExecutor.getInstance(this).execute(command, new ExecuteResponseHandler() {
                @Override
                public void onStart() {
                    Logger.log("convert " + title);
                }

                @Override
                public void onProgress(String line) {
                    int percent = VideoUtils.getProgress(line, durationSeconds);
                    if (percent >= 0) {
                        Logger.log("convert " + title + ": " + percent + "%");
                    }
                }

                @Override
                public void onFailure(String output) {
                    Logger.log(output);
                    // The output file is removed, so a partial or empty file isn't left behind on
                    // failure.
                    new File(newPath).delete();
                    Toast.makeText(ConvertService.this, getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String output) {
                    // Scanning makes the new file show up in the media store, which getVideos
                    // reads.
                    MediaScanner.scan(ConvertService.this, title, newPath);
                    Toast.makeText(ConvertService.this, getString(R.string.create_file) + title, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    // stopSelf with this run's start id does nothing if a newer start has come in,
                    // so finishing one conversion doesn't stop the service while a later one is
                    // queued or running.
                    stopSelf(startId);
                }
            });
        } catch (CommandRunningException e) {
            // If execute throws, no handler callback is relied on: the failure toast is shown and
            // this start is stopped here.
            Toast.makeText(this, getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
            stopSelf(startId);
        }
    }
}
