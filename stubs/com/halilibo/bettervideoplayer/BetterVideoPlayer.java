// Stand-in for the BetterVideoPlayer library's video view, built over android.media.MediaPlayer
// and a SurfaceView. It draws no controls of its own. Written for this project from its callers;
// it is not that library.
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Plays one local video in a SurfaceView and reports events to a BetterVideoCallback.
 */
public class BetterVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {

    private static final int PROGRESS_INTERVAL_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer player;
    private boolean prepared;
    private int pendingSeek = -1;
    private int videoWidth;
    private int videoHeight;
    private boolean autoPlay;
    private boolean hideControlsOnPlay;
    private boolean hideControlPlay;
    private boolean bottomProgressBarVisible = true;
    private Window window;
    private BetterVideoCallback callback;
    private ProgressCallback progressCallback;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying()) return;
            if (progressCallback != null) {
                progressCallback.onProgressUpdate(player.getCurrentPosition(), player.getDuration());
            }
            if (isPlaying()) handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public BetterVideoPlayer(Context context) {
        this(context, null);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }

    /** Only stored: the stand-in has no controls to hide. */
    public void setHideControlsOnPlay(boolean hide) { this.hideControlsOnPlay = hide; }

    /** Only stored: the stand-in has no play control to hide. */
    public void setHideControlPlay(boolean hide) { this.hideControlPlay = hide; }

    /** Only stored: the stand-in has no bottom progress bar. */
    public void setBottomProgressBarVisibility(boolean visible) { this.bottomProgressBarVisible = visible; }

    public void setCallback(BetterVideoCallback callback) { this.callback = callback; }

    public void setProgressCallback(ProgressCallback progressCallback) { this.progressCallback = progressCallback; }

    /** This stand-in has no swipe gestures; it only keeps this window's screen on while the video plays. */
    public void enableSwipeGestures(Window window) { this.window = window; }

    /** Opens the video (a file Uri, or any Uri MediaPlayer accepts) and prepares it in the background. */
    public void setSource(Uri source) {
        release(false);
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> onPrepared());
        player.setOnCompletionListener(mp -> onCompleted());
        player.setOnBufferingUpdateListener((mp, percent) -> { if (callback != null) callback.onBuffering(percent); });
        player.setOnVideoSizeChangedListener((mp, w, h) -> { videoWidth = w; videoHeight = h; fitSurface(); });
        player.setOnErrorListener((mp, what, extra) -> {
            reportError(new Exception("MediaPlayer error " + what + ", " + extra));
            return true;
        });
        if (surfaceHolder != null) player.setDisplay(surfaceHolder);
        // Posted, so callers that set the callback right after setSource still hear it.
        handler.post(() -> { if (callback != null) callback.onPreparing(this); });
        try {
            if (source.getScheme() == null || "file".equals(source.getScheme())) {
                player.setDataSource(source.getPath());
            } else {
                player.setDataSource(getContext(), source);
            }
            player.prepareAsync();
        } catch (Exception e) {
            handler.post(() -> reportError(e));
        }
    }

    /** Pauses playback if it is playing. */
    public void pause() {
        if (!isPlaying()) return;
        player.pause();
        onPlayStateChanged(false);
        if (callback != null) callback.onPaused(this);
    }

    /** True while the video plays. */
    public boolean isPlaying() { return prepared && player != null && player.isPlaying(); }

    /** True once the source is prepared. */
    public boolean isPrepared() { return prepared && player != null; }

    /** Seeks to the given millisecond; before preparation the seek is kept for later. */
    public void seekTo(int positionMs) {
        if (isPrepared()) player.seekTo(positionMs);
        else pendingSeek = positionMs;
    }

    /** Toggles between playing and paused; does nothing before preparation. */
    public void togglePlayback() {
        if (isPlaying()) pause();
        else start();
    }

    private void start() {
        if (!isPrepared() || player.isPlaying()) return;
        player.start();
        onPlayStateChanged(true);
        if (callback != null) callback.onStarted(this);
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
    }

    private void onPrepared() {
        prepared = true;
        if (pendingSeek >= 0) player.seekTo(pendingSeek);
        pendingSeek = -1;
        if (callback != null) {
            callback.onDuration(player.getDuration(), this);
            callback.onPrepared(this);
        }
        if (autoPlay) start();
    }

    private void onCompleted() {
        onPlayStateChanged(false);
        if (callback != null) callback.onCompletion(this);
    }

    private void reportError(Exception e) {
        prepared = false;
        handler.removeCallbacks(progressTick);
        keepScreenOn(false);
        if (callback != null) callback.onError(this, e);
    }

    private void onPlayStateChanged(boolean playing) {
        if (!playing) handler.removeCallbacks(progressTick);
        keepScreenOn(playing);
        if (callback != null) callback.onPlayStateChanged(playing);
    }

    private void keepScreenOn(boolean on) {
        if (window == null) return;
        if (on) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Frees the MediaPlayer; reports onReleased when asked. */
    private void release(boolean report) {
        handler.removeCallbacksAndMessages(null);
        if (player == null) return;
        player.release();
        player = null;
        prepared = false;
        keepScreenOn(false);
        if (report && callback != null) callback.onReleased(this);
    }

    /** Sizes the surface to the video's aspect ratio, centred in this view. */
    private void fitSurface() {
        int w = getWidth();
        int h = getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || w <= 0 || h <= 0) return;
        if ((long) w * videoHeight > (long) h * videoWidth) w = h * videoWidth / videoHeight;
        else h = w * videoHeight / videoWidth;
        surfaceView.setLayoutParams(new LayoutParams(w, h, Gravity.CENTER));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::fitSurface);
    }

    @Override
    protected void onDetachedFromWindow() {
        release(true);
        super.onDetachedFromWindow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) player.setDisplay(null);
    }
}
