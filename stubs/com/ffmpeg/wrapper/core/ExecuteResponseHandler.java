// Stand-in for the FFmpeg wrapper library's response callback.
// Written for this project from its callers; it is not that library.
package com.ffmpeg.wrapper.core;

/**
 * Receives the events of one FfmpegExecutor command, all on the main thread, in this order:
 * onStart, onProgress for each output line, onSuccess or onFailure, onFinish.
 */
public interface ExecuteResponseHandler {

    void onStart();

    /** One line of ffmpeg's output (stdout and stderr merged). */
    void onProgress(String line);

    /** The whole output, when ffmpeg exits non-zero or cannot be started. */
    void onFailure(String output);

    /** The whole output, when ffmpeg exits with code 0. */
    void onSuccess(String output);

    void onFinish();
}
