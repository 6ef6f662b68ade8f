// Stand-in for the FFmpeg wrapper library's "command already running" exception.
// Written for this project from its callers; it is not that library.
package com.ffmpeg.wrapper.core.exception;

/**
 * Thrown by FfmpegExecutor.execute when an earlier command has not finished yet.
 */
public class CommandRunningException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommandRunningException(String message) {
        super(message);
    }
}
