/*
 * Plays one video full screen. initViews turns on the window's fullscreen flag, reads the
 * VideoModel from the "video_model" argument and gives a file URI of its path to the
 * BetterVideoPlayer with autoplay. The player pauses when the fragment stops, and onDestroy asks
 * MainActivity to maybe show an ad and clears the fullscreen flag.
 */
package com.alrora.videoeditor.music;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.activity.MainActivity;
import com.alrora.videoeditor.util.Logger;
import com.alrora.videoeditor.model.VideoModel;

import java.io.File;

public class VideoPlayerFragment extends BaseFragment {

    private VideoModel video;
    private BetterVideoPlayer player;

    public static VideoPlayerFragment newInstance(Bundle arguments) {
        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
        videoPlayerFragment.setArguments(arguments);
        return videoPlayerFragment;
    }

    @Override
    public void initViews() {
        // The flag stays set until onDestroy clears it, so it holds for the fragment's whole life.
        getActivity().getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The argument must hold a VideoModel whose path is a local file, since the URI is built
        // with Uri.fromFile.
        video = getArguments().getParcelable("video_model");
        Uri vidUri = Uri.fromFile(new File(video.getPath()));
        Logger.debug("xxx xuri " + vidUri.getPath());
        player = (BetterVideoPlayer) findView(R.id.bvp);
        player.setAutoPlay(true);
        player.setSource(vidUri);
        // Controls hide once playback starts.
        player.setHideControlsOnPlay(true);

        player.enableSwipeGestures(getActivity().getWindow());

        // Every callback is empty, so playback events, including errors, are not handled here.
        player.setCallback(new BetterVideoCallback() {
            @Override
            public void onCompletion(BetterVideoPlayer betterVideoPlayer) {
            }

            @Override
            public void onPrepared(BetterVideoPlayer betterVideoPlayer) {

            }

            @Override
            public void onPreparing(BetterVideoPlayer betterVideoPlayer) {

            }

            @Override
            public void onPaused(BetterVideoPlayer betterVideoPlayer) {

            }

            @Override
            public void onStarted(BetterVideoPlayer betterVideoPlayer) {

            }

            @Override
            public void onError(BetterVideoPlayer betterVideoPlayer, Exception e) {

            }

            @Override
            public void onReleased(BetterVideoPlayer betterVideoPlayer) {

            }

            @Override
            public void onBuffering(int percent) {
            }

            @Override
            public void onDuration(int duration, BetterVideoPlayer betterVideoPlayer) {
            }

            @Override
            public void onPlayStateChanged(boolean isPlaying) {
            }

            @Override
            public void onToggleControls(BetterVideoPlayer betterVideoPlayer, boolean isShowing) {
            }
        });
    }

    @Override
    public void onDestroy() {
        ((MainActivity) getActivity()).maybeShowAd(true);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_video;
    }

    @Override
    public void setupActionBar() {
        super.setupActionBar();
        // Clearing the menu leaves the player screen with no toolbar actions.
        getToolbar().getMenu().clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        // player is set in initViews, which must have run before the fragment stops.
        player.pause();
    }
}
