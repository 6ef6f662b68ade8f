// Stand-in for the BetterVideoPlayer library's player callback.
// Written for this project from its callers; it is not that library.
package com.halilibo.bettervideoplayer;

/**
 * Player events from BetterVideoPlayer, delivered on the main thread.
 */
public interface a_2 {

    /** The player was stopped and released (the view left its window). */
    void a(BetterVideoPlayer player);

    /** Playback started (true) or paused or completed (false). */
    void a(boolean isPlaying);

    /** Playback started. */
    void b(BetterVideoPlayer player);

    /** Playback paused. */
    void c(BetterVideoPlayer player);

    /** A source was set and is being prepared. */
    void d(BetterVideoPlayer player);

    /** The source is prepared and can play. */
    void e(BetterVideoPlayer player);

    /** Buffering progress of a streamed source, 0 to 100. */
    void a(int percent);

    /** Network source needs Wi-Fi; never called by this stand-in (local files only). */
    void a(BetterVideoPlayer player, boolean wifiRequired);

    /** The source could not be opened or played. */
    void a(BetterVideoPlayer player, Exception e);

    /** Playback reached the end. */
    void f(BetterVideoPlayer player);

    /** The duration in milliseconds is known (sent once, just before e()). */
    void a(int duration, BetterVideoPlayer player);
}
