/*
 * Provides the trim screen: a player, a two-handle timeline and a play button that fades in and
 * out. initViews reads the arguments, then builds the timeline before the player, because the
 * player's progress callback and the play toggle both read the handle positions from the timeline.
 * Moving a handle pauses playback and seeks to the left handle, and playback that reaches the
 * right handle is paused and rewound. Saving checks the selected span, asks for a file name in
 * RenameDialog, and then starts ConvertService with an ffmpeg stream-copy command for that span.
 */
package com.alrora.videoeditor.music;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.ffmpeg.wrapper.core.ExecuteResponseHandler;
import com.ffmpeg.wrapper.core.FfmpegExecutor;
import com.ffmpeg.wrapper.core.exception.CommandRunningException;
import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.activity.MainActivity;
import com.alrora.videoeditor.listener.RenameListener;
import com.alrora.videoeditor.model.VideoModel;
import com.alrora.videoeditor.music.dialog.RenameDialog;
import com.alrora.videoeditor.service.ConvertService;
import com.alrora.videoeditor.util.Logger;
import com.alrora.videoeditor.util.MediaScanner;
import com.alrora.videoeditor.util.VideoUtils;
import com.alrora.videoeditor.video.VideoTimelineView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Acts as the click listener for the play button and the tap area, and as the RenameListener for
 * the save dialog.
 */
public class CutterFragment extends BaseFragment implements View.OnClickListener, RenameListener {

    private ImageView playButton;
    private FfmpegExecutor ffmpeg;
    private Handler uiHandler;
    private Handler hideHandler;
    /**
     * Fields from here on are touched only on the main thread, by view callbacks, player callbacks
     * and the hide handler.
     */
    private boolean isUserSeeking = false;
    private boolean timelineTouched = false;
    /**
     * Changes as soon as a fade starts, not when it ends, so a tap during a fade-out already
     * counts as hidden.
     */
    private boolean controlsVisible = true;
    /**
     * Set by onCompletion and cleared by onStarted, so a tap after the clip ends shows the button
     * again instead of only rescheduling the hide.
     */
    private boolean playCompleted = false;
    /**
     * Flips on each short-span timeline change, so the too-short toast appears on alternate
     * changes (see onTimelineChanged).
     */
    private boolean timeWarningShown = false;

    private BetterVideoPlayer videoPlayer;
    private VideoModel video;
    private RenameDialog saveDialog;
    private String videoPath = null;
    /**
     * Remains null until exportClip builds it, which is why cancelConvert checks it before
     * deleting.
     */
    private String outputPath = null;
    /**
     * Locale.US keeps the default title in ASCII digits whatever the device locale is.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    /**
     * Read by the ffmpeg success callback to ignore a result after cancelConvert.
     */
    private boolean cancelled = false;

    private VideoTimelineView timeline;

    /**
     * The bundle must carry the "video_model" parcelable and the "path_video" string that
     * initViews reads.
     */
    public static CutterFragment newInstance(Bundle bundle) {
        CutterFragment fragment = new CutterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cutter;
    }

    @Override
    public void initViews() {
        playButton = (ImageView) findView(R.id.iv_play);
        playButton.setOnClickListener(this);
        findView(R.id.view_control).setOnClickListener(this);

        // "video_model" supplies the path and duration used by the player and the export.
        // "path_video" feeds only the timeline, and without it initViews returns before ffmpeg,
        // the timeline or the player are set up.
        video = getArguments().getParcelable("video_model");
        videoPath = getArguments().getString("path_video");
        if (videoPath == null) {
            // Leaves the screen, and the early return skips all later setup, so ffmpeg, timeline
            // and videoPlayer stay null.
            getFragmentManager().popBackStack();
            return;
        }
        ffmpeg = FfmpegExecutor.getInstance(getContext());
        timeline = (VideoTimelineView) findView(R.id.video_timeline);
        initTimeline();
        setupPlayer();

        getToolbar().setTitle(getString(R.string.cutter));
        // The toolbar menu is expected to already contain item_save, since findItem would return
        // null otherwise.
        getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(item -> {
            return onSaveMenuItem(item);
        });
    }

    private boolean onSaveMenuItem(MenuItem item) {
        return saveClip();
    }


    /**
     * Depends on initViews having assigned video, and on the timeline existing before
     * onPlaybackProgress runs.
     */
    private void setupPlayer() {
        final Uri videoUri = Uri.fromFile(new File(video.getPath()));
        videoPlayer = (BetterVideoPlayer) findView(R.id.bvp);
        // Playback starts only when the play button or the player's own controls toggle it.
        videoPlayer.setAutoPlay(false);
        videoPlayer.setHideControlPlay(true);
        videoPlayer.setSource(videoUri);
        videoPlayer.setHideControlsOnPlay(true);
        videoPlayer.setBottomProgressBarVisibility(false);
        videoPlayer.enableSwipeGestures(getActivity().getWindow());
        videoPlayer.setCallback(new BetterVideoCallback() {
            @Override
            public void onReleased(BetterVideoPlayer player) {
                Logger.log(" Stop video ");
            }

            @Override
            public void onPlayStateChanged(boolean isPlaying) {
                // The icon follows the real player state, so the icon stays correct whether
                // playback was toggled here or paused elsewhere.
                playButton.setImageResource(isPlaying ? R.drawable.ic_pause_video : R.drawable.ic_play_video);
                if (isPlaying) {
                    scheduleHideControls();
                } else {
                    showControls();
                }
            }

            @Override
            public void onStarted(BetterVideoPlayer player) {
                playCompleted = false;
            }

            @Override
            public void onPaused(BetterVideoPlayer player) {
                Logger.log("betterVideoplayer Paused");
            }

            @Override
            public void onPreparing(BetterVideoPlayer player) {
                Logger.log("Preparing");
            }

            @Override
            public void onPrepared(BetterVideoPlayer player) {
                Logger.log("Prepared");
            }

            @Override
            public void onBuffering(int percent) {
                Logger.log("Buffering " + percent);
            }

            @Override
            public void onToggleControls(BetterVideoPlayer player, boolean isShowing) {
            }

            // A file the player cannot open closes the screen after a toast.
            @Override
            public void onError(BetterVideoPlayer player, Exception e) {
                Logger.log("Errorxxx " + e.getMessage());
                Toast.makeText(getContext(), getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
                getFragmentManager().popBackStack();
            }

            @Override
            public void onCompletion(BetterVideoPlayer player) {
                playCompleted = true;
                playButton.setImageResource(R.drawable.ic_play_video);
                showControls();
            }

            @Override
            public void onDuration(int value, BetterVideoPlayer player) {

            }
        });
        // Each progress tick is checked against the right handle.
        videoPlayer.setProgressCallback((position, duration) -> onPlaybackProgress(position, duration));
    }

    // Loops playback back to the left handle once it passes the right one
    private void onPlaybackProgress(int position, int duration) {
        // Handle progress is a fraction of the length in ms, so 0.2 of a 10000 ms video gives
        // leftMs 2000.
        int leftMs = Math.round(timeline.getLeftProgress() * timeline.getVideoLength());
        int rightMs = Math.round(timeline.getRightProgress() * timeline.getVideoLength());
        // The prepared and playing checks keep ticks that arrive while paused, or before
        // preparation, from seeking again.
        if (position >= rightMs && videoPlayer.isPrepared() && videoPlayer.isPlaying()) {
            videoPlayer.pause();
            videoPlayer.seekTo(leftMs);
        }
    }

    /**
     * Drops any pending hide before fading in, so a hide scheduled earlier cannot cancel this
     * show.
     */
    private void showControls() {
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
        controlsVisible = true;
        playButton.animate().cancel();
        playButton.setAlpha(0f);
        playButton.setVisibility(View.VISIBLE);
        // Clearing the listener matters: the view's animator keeps the listener that hideControls
        // set, and without this the fade-in would end by setting the button to GONE.
        playButton.animate().alpha(1f).setListener(null).setInterpolator(new DecelerateInterpolator()).start();
    }


    /**
     * Called from onNameEntered with the name typed in the dialog, and it returns without starting
     * work if the name already exists or the span is under one second.
     */
    private void exportClip(String title) {
        cancelled = false;
        outputPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/BVideoEditor/Cutter/";
        // mkdirs creates the whole directory chain under external storage on the first export.
        if (!new File(outputPath).exists()) new File(outputPath).mkdirs();

        // A ".3gpp" source is written with a ".3gp" extension, and any other source keeps its own
        // extension.
        if (VideoUtils.getExtension(video.getPath()).equals(".3gpp")) {
            outputPath = outputPath + title + ".3gp";
        } else {
            outputPath = outputPath + title + VideoUtils.getExtension(video.getPath());
        }

        // An existing file is never overwritten, and the user is asked for another name instead.
        if (new File(outputPath).exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        // Converts to whole seconds: with progress 0.25 and 0.75 of a 10000 ms video, start =
        // round(2.5) = 3 and end = round(7.5) = 8, giving duration 5.
        int start = Math.round(timeline.getLeftProgress() * timeline.getVideoLength() / 1000);
        int end = Math.round(timeline.getRightProgress() * timeline.getVideoLength() / 1000);
        int duration = end - start;
        if (duration < 1) {
            Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        // In ffmpeg, -ss placed before -i seeks the input, -t limits the output to duration
        // seconds, and "-c copy" copies streams without re-encoding.
        String[] command = {"-ss", "" + start, "-i", video.getPath(), "-t", String.valueOf(duration), "-async", "-1", "-c", "copy",
                outputPath};
        // The work runs in ConvertService, not in this fragment. Long.parseLong throws if the
        // model's duration string is not a plain integer.
        requireContext().startService(new Intent(getContext(), ConvertService.class)
                .setAction("action_start_convert")
                .putExtra("extra_command_execute", command)
                .putExtra("extra_video_path", video.getPath())
                .putExtra("extra_video_title", title)
                .putExtra("extra_new_video_path", outputPath)
                .putExtra("extra_video_duration", Long.parseLong(video.getDuration()))
                .putExtra("extra_duration_destination_file", duration));

    }


    /**
     * Repeats the seconds check from exportClip before the dialog opens, so a span that rounds to
     * under a second never reaches the name prompt.
     */
    private boolean saveClip() {
        int start = Math.round(timeline.getLeftProgress() * timeline.getVideoLength() / 1000);
        int end = Math.round(timeline.getRightProgress() * timeline.getVideoLength() / 1000);
        int duration = end - start;
        // Returns true even on failure, so the menu click is always treated as handled.
        if (duration < 1) {
            Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            return true;
        }
        // Pan mode keeps the dialog's text field in view when the keyboard opens, and onDestroy
        // restores resize mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        String title = "VC_" + dateFormat.format(System.currentTimeMillis());
        saveDialog = new RenameDialog(getContext(), this, title, getString(R.string.save));
        saveDialog.show();
        // Pausing also shows the play button again.
        pausePlayback();
        return true;
    }


    @Override
    public void onDestroy() {
        // Undoes the pan mode set in saveClip.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onDestroy();
    }

    /**
     * reset comes before setVideoPath so handle state from an earlier video does not carry over.
     */
    private void initTimeline() {
        timeline.reset();
        timeline.setVideoPath(videoPath);
        timeline.setOnProgressChangeListener((touched, leftMs, rightMs) -> onTimelineChanged(touched, leftMs, rightMs));
        // A length of zero or less means the timeline could not read the file, so the screen is
        // left.
        if (timeline.getVideoLength() <= 0) {
            Toast.makeText(getContext(), getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }
    }


    /**
     * The leftMs and rightMs arguments only feed the span check and the log, and the seek itself
     * reads the timeline's progress.
     */
    private void onTimelineChanged(boolean touched, long leftMs, long rightMs) {
        timelineTouched = true;
        if (videoPlayer == null) return;
        if (videoPlayer.isPlaying()) videoPlayer.pause();
        Logger.log("xxx right: " + rightMs + "___" + leftMs);
        // For spans under 1000 ms, the first change shows the toast and sets the flag, the next
        // clears it silently, and the third toasts again. A span of 1000 ms or more always clears
        // the flag.
        if (rightMs - leftMs >= 1000 || timeWarningShown) {
            timeWarningShown = false;
        } else {
            timeWarningShown = true;
            Toast.makeText(requireContext(), getString(R.string.time_video_failed), Toast.LENGTH_SHORT).show();
        }
        // Progress times length gives milliseconds, which is the unit seekTo takes here.
        videoPlayer.seekTo(Math.round(timeline.getLeftProgress() * timeline.getVideoLength()));  // milliseconds
        showControls();
    }


    /**
     * Marks the run as cancelled so runFfmpeg's onSuccess returns early, stops any running process
     * and deletes the partial output file.
     */
    private void cancelConvert() {
        cancelled = true;
        if (ffmpeg.isRunning()) {
            ffmpeg.killRunningProcess();
        }
        if (outputPath != null) {
            new File(outputPath).delete();
        }
    }

    /**
     * Runs the command on the shared FfmpegExecutor, and on success scans the file into the media
     * store and replaces this screen with ResultFragment on its first tab.
     */
    private void runFfmpeg(String[] command, String title, String filePath) {
        try {
            ffmpeg.execute(command, new ExecuteResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Logger.log("Successs     " + s);
                    Toast.makeText(getContext(), getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
                }


                @Override
                public void onStart() {

                }


                @Override
                public void onSuccess(String s) {
                    // After cancelConvert has run, a late success leaves the screen where it is.
                    if (cancelled) return;
                    MediaScanner.scan(getContext(), title, filePath);
                    Toast.makeText(getContext(), getString(R.string.create_file) + title, Toast.LENGTH_SHORT).show();
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    Bundle bundle = new Bundle();
                    bundle.putInt("open_fragment", 0);
                    ResultFragment fragment = new ResultFragment();
                    fragment.setArguments(bundle);
                    replaceFragment(fragment, navigationFlag);
                    // The ad request is made only when navigationFlag is false.
                    if (!navigationFlag)
                        ((MainActivity) getActivity()).maybeShowAd(false);

                }


                @Override
                public void onProgress(String s) {
                    Logger.log(s);
                    try {
                        // The duration is divided by 1000 before being passed as the total, and a
                        // bad progress line or duration is only printed.
                        VideoUtils.getProgress(s, Long.parseLong(video.getDuration()) / 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {

                }

            });
        } catch (CommandRunningException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The play icon toggles playback, while the surrounding tap area only shows or hides that
        // icon.
        switch (v.getId()) {
            case R.id.iv_play:
                togglePlayback();
                break;
            case R.id.view_control:
                // While playing, a tap on visible controls just restarts the 2 s hide timer, and
                // otherwise the icon is shown first. A completed clip always takes the show path.
                if (isPlaying()) {
                    if (areControlsVisible() && !playCompleted) {
                        Logger.log("xxx 11111");
                        scheduleHideControls();
                    } else {
                        Logger.log("xxx 22222");

                        showControls();
                        scheduleHideControls();
                    }
                } else {
                    Logger.log("xxx 33333");

                    // When paused, the icon stays put if visible, so it is never hidden while
                    // paused.
                    if (areControlsVisible()) return;
                    showControls();
                }
                break;
        }
    }


    /**
     * The Handler is created on the first call and bound to the calling thread's looper, the main
     * thread here. Later calls clear its queue so only one hide is ever pending.
     */
    private void scheduleHideControls() {
        if (hideHandler == null) {
            hideHandler = new Handler();
        } else {
            hideHandler.removeCallbacksAndMessages(null);
        }
        hideHandler.postDelayed(() -> hideControls(), 2000);
    }

    /**
     * The icon is set fully visible before fading, so a fade-out that cuts a fade-in short does
     * not jump.
     */
    private void hideControls() {
        controlsVisible = false;
        playButton.animate().cancel();
        playButton.setAlpha(1f);
        playButton.setVisibility(View.VISIBLE);
        playButton.animate().alpha(0f).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is set only after the fade finishes, so the icon stays tappable during the
                // fade.
                if (playButton != null) playButton.setVisibility(View.GONE);
            }
        }).start();
    }


    private boolean isPlaying() {
        return videoPlayer != null && videoPlayer.isPlaying();
    }

    private boolean areControlsVisible() {
        return controlsVisible;
    }

    private void togglePlayback() {
        // Works in ms, unlike saveClip, so spans under 1000 ms are rejected: 0.1 to 0.15 of 10000
        // ms gives 1000 to 1500, a duration of 500.
        int start = Math.round(timeline.getLeftProgress() * timeline.getVideoLength());
        int end = Math.round(timeline.getRightProgress() * timeline.getVideoLength());
        int duration = end - start;
        if (duration < 1000) {
            Toast.makeText(requireContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        if (videoPlayer != null) videoPlayer.togglePlayback();
    }


    /**
     * Controls are shown only if something was actually playing.
     */
    private void pausePlayback() {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
            showControls();
        }
    }


    /**
     * Leaving the screen pauses the video so it does not keep playing in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
        Logger.log("onpauusssssssssee");
    }


    /**
     * The dialog has already handled empty and invalid names through the two callbacks below.
     */
    @Override
    public void onNameEntered(String fileName) {
        exportClip(fileName);
    }


    @Override
    public void onDialogDismiss() {
        // Guards against a dismiss before saveClip has created the dialog.
        if (saveDialog == null) return;
        saveDialog.dismiss();
    }

    @Override
    public void onNameEmpty() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNameInvalid() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
    }

}
