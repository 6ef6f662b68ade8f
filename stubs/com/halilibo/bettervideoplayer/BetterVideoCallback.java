// Stand-in for the BetterVideoPlayer library's player callback.
// Written for this project from its callers; it is not that library.
package com.halilibo.bettervideoplayer;

/**
 * Player events from BetterVideoPlayer, delivered on the main thread.
 */
public interface BetterVideoCallback {

    /** The player was stopped and released (the view left its window). */
    void onReleased(BetterVideoPlayer player);

    /** Playback started (true) or paused or completed (false). */
    void onPlayStateChanged(boolean isPlaying);

    /** Playback started. */
    void onStarted(BetterVideoPlayer player);

    /** Playback paused. */
    void onPaused(BetterVideoPlayer player);

    /** A source was set and is being prepared. */
    void onPreparing(BetterVideoPlayer player);

    /** The source is prepared and can play. */
    void onPrepared(BetterVideoPlayer player);

    /** Buffering progress of a streamed source, 0 to 100. */
    void onBuffering(int percent);

    /** The player's controls were shown or hidden; never called by this stand-in (it has no controls). */
    void onToggleControls(BetterVideoPlayer player, boolean isShowing);

    /** The source could not be opened or played. */
    void onError(BetterVideoPlayer player, Exception e);

    /** Playback reached the end. */
    void onCompletion(BetterVideoPlayer player);

    /** The duration in milliseconds is known (sent once, just before onPrepared). */
    void onDuration(int duration, BetterVideoPlayer player);
}
