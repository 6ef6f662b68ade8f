/*
 * Builds the ffmpeg command that SaveVideoFragment runs to save the chosen video at the checked
 * speed, and plays the source file meanwhile. initViews sets every field from the arguments, so it
 * has to run before buildCommand, getOutputDuration or onStop. buildCommand and getOutputDuration
 * each read the checked button anew, so they agree only while the choice stays the same.
 */
package com.alrora.videoeditor.music;

import android.net.Uri;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.model.VideoModel;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import java.io.File;

/**
 * Plays the "path_video" video and saves it at the chosen speed into BVideoEditor/Speed. The
 * sound's tempo changes with the picture, unless "extra_is_silent_video" says it has none.
 */
public class SpeedFragment extends SaveVideoFragment {

    private VideoModel video;
    private String videoPath;
    private boolean silent;
    private RadioGroup speedGroup;
    private BetterVideoPlayer player;

    public static SpeedFragment newInstance(Bundle arguments) {
        SpeedFragment fragment = new SpeedFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_speed;
    }

    @Override
    public void initViews() {
        video = getArguments().getParcelable("video_model");
        videoPath = getArguments().getString("path_video");
        silent = getArguments().getBoolean("extra_is_silent_video");
        getToolbar().setTitle(R.string.speed);
        speedGroup = (RadioGroup) findView(R.id.rg_speed);
        player = (BetterVideoPlayer) findView(R.id.bvp);
        // The player reads the file straight from its path, not through the media store.
        player.setSource(Uri.fromFile(new File(videoPath)));
    }

    /**
     * The checked button's tag holds its speed, e.g. "2.0".
     */
    private float getSpeed() {
        return Float.parseFloat((String) findView(speedGroup.getCheckedRadioButtonId()).getTag());
    }

    @Override
    protected String getFolder() {
        return "Speed";
    }

    @Override
    protected String[] buildCommand(String outputPath) {
        // String.valueOf gives text such as "2.0" or "0.5"; dividing every timestamp by 2.0 halves
        // each frame's time, so the picture plays twice as fast.
        String speed = String.valueOf(getSpeed());
        if (silent) {
            return new String[]{"-i", videoPath, "-filter:v", "setpts=PTS/" + speed, "-an", outputPath};
        }
        // atempo gets the same factor, so the sound's speed matches the picture's.
        return new String[]{"-i", videoPath, "-filter:v", "setpts=PTS/" + speed, "-filter:a", "atempo=" + speed, outputPath};
    }

    @Override
    protected long getOutputDuration() {
        // The model's duration is text; "9000" at speed 1.5 gives round(9000 / 1.5) = 6000, in the
        // same unit as the model's value.
        return Math.round(Long.parseLong(video.getDuration()) / getSpeed());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player.isPlaying()) {
            player.pause();
        }
    }
}
