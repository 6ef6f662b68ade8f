/*
 * Plays the chosen video and opens the music chooser over itself. It then waits for a
 * "choose_music" broadcast carrying an ffmpeg command and a target path. That command runs at once
 * through FfmpegExecutor; only on success is musicPath set and the file name shown, and Save
 * refuses to ask for a name until then. The save then follows SaveVideoFragment: buildCommand
 * joins the video and the cut music, and the length comes from the video's own duration. The
 * receiver is registered in initViews and unregistered in onDestroy.
 */
package com.alrora.videoeditor.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.model.VideoModel;
import com.ffmpeg.wrapper.core.ExecuteResponseHandler;
import com.ffmpeg.wrapper.core.FfmpegExecutor;
import com.ffmpeg.wrapper.core.exception.CommandRunningException;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import java.io.File;

/**
 * Plays the "path_video" video, takes a part of a song from MusicChooserFragment and saves the
 * video with that music into BVideoEditor/AddMusic: as its sound when "extra_is_silent_video",
 * else mixed with its own sound.
 */
public class AddMusicFragment extends SaveVideoFragment {

    /**
     * Read from the arguments only for its duration. videoPath, a separate argument, is what gets
     * played and encoded.
     */
    private VideoModel video;
    private String videoPath;
    /**
     * Chooses between the two ffmpeg commands in buildCommand.
     */
    private boolean silent;
    /**
     * Null until a cut succeeds; askName checks it before allowing a save.
     */
    private String musicPath;
    private TextView musicNameText;
    private BetterVideoPlayer player;

    public static AddMusicFragment newInstance(Bundle arguments) {
        AddMusicFragment fragment = new AddMusicFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_music;
    }

    @Override
    public void initViews() {
        video = getArguments().getParcelable("video_model");
        videoPath = getArguments().getString("path_video");
        silent = getArguments().getBoolean("extra_is_silent_video");
        getToolbar().setTitle(R.string.add_music);
        musicNameText = (TextView) findView(R.id.tv_music_name);
        player = (BetterVideoPlayer) findView(R.id.bvp);
        player.setSource(Uri.fromFile(new File(videoPath)));
        // navigationFlag is true by default, so Back from the chooser returns here.
        findView(R.id.btn_add_music).setOnClickListener(view -> addFragment(MusicChooserFragment.newInstance(), navigationFlag));
        // initViews runs only when the view is first built, so each instance registers the
        // receiver once.
        requireContext().registerReceiver(musicReceiver, new IntentFilter("choose_music"));
    }

    /**
     * The chooser sends the command that cuts the chosen part of the song into "path_music".
     */
    private final BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cutMusic(intent.getStringArrayExtra("command"), intent.getStringExtra("path_music"));
        }
    };

    /**
     * Runs the chooser's command as given and keeps path only after success. A failed cut leaves
     * any earlier choice in place.
     */
    private void cutMusic(String[] command, String path) {
        try {
            FfmpegExecutor.getInstance(getContext()).execute(command, new ExecuteResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String line) {
                }

                @Override
                public void onFailure(String output) {
                    Toast.makeText(getContext(), getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String output) {
                    musicPath = path;
                    musicNameText.setText(new File(path).getName());
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (CommandRunningException e) {
            // A refused run gets the same message as a failed one, and musicPath stays unchanged.
            Toast.makeText(getContext(), getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected boolean askName() {
        if (musicPath == null) {
            Toast.makeText(getContext(), getString(R.string.you_not_add_music), Toast.LENGTH_SHORT).show();
            // Returns true so the menu click counts as handled even though no dialog opens.
            return true;
        }
        return super.askName();
    }

    @Override
    protected String getFolder() {
        return "AddMusic";
    }

    @Override
    protected String[] buildCommand(String outputPath) {
        if (silent) {
            // Silent video: the picture is copied without re-encoding and the music becomes the
            // only sound track, encoded to AAC.
            return new String[]{"-i", videoPath, "-i", musicPath, "-map", "0:v", "-map", "1:a",
                    "-c:v", "copy", "-c:a", "aac", outputPath};
        }
        // Otherwise both sound tracks are mixed by amix. duration=first ends the mix with the
        // video's sound, so a longer music cut does not lengthen the sound.
        return new String[]{"-i", videoPath, "-i", musicPath,
                "-filter_complex", "[0:a][1:a]amix=inputs=2:duration=first[a]",
                "-map", "0:v", "-map", "[a]", "-c:v", "copy", "-c:a", "aac", outputPath};
    }

    @Override
    protected long getOutputDuration() {
        // The video's millisecond string is parsed and passed as the output length.
        return Long.parseLong(video.getDuration());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses on stop so the video does not keep playing while the screen is hidden.
        if (player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The failure is printed and teardown goes on.
        try {
            requireContext().unregisterReceiver(musicReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
