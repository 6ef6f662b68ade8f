// Stand-in for the BetterVideoPlayer library's progress callback.
// Written for this project from its callers; it is not that library.
package com.halilibo.bettervideoplayer;

/**
 * Called on the main thread about every 100 ms while BetterVideoPlayer plays.
 */
public interface ProgressCallback {

    /** Current position and total duration, both in milliseconds. */
    void onProgressUpdate(int position, int duration);
}
