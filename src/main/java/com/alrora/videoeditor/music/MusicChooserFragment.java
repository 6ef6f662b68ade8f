/*
 * Shows the device's music in a searchable list, previews the picked song with a MediaPlayer
 * limited to a range chosen on a RangeSeekBar, and hands back a cut request. A background task
 * loads all songs into allMusic and a copy into musicList; the search box replaces musicList with
 * a filtered list that the adapter shows. Taps on a row, the play button, next or previous all go
 * through playMusicAt, which either toggles pause and resume or loads a new song depending on
 * playState. Done builds the cut arguments from the selected range, broadcasts them with the
 * output path and pops the fragment.
 */
package com.alrora.videoeditor.music;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.adapter.MusicAdapter;
import com.alrora.videoeditor.common.StorageUtil;
import com.alrora.videoeditor.util.Logger;
import com.alrora.videoeditor.util.VideoUtils;
import com.alrora.videoeditor.model.MusicModel;
import com.alrora.videoeditor.view.RangeSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicChooserFragment extends BaseFragment implements View.OnClickListener, MusicAdapter.OnMusicClickListener {
    private MusicAdapter adapter;
    /**
     * The list the adapter and all index lookups use; the search replaces it with a filtered list,
     * so indices are into the filtered list, not allMusic.
     */
    private List<MusicModel> musicList = new ArrayList<>();
    /**
     * Full loaded library; it is never filtered, so each search starts from it.
     */
    private List<MusicModel> allMusic = new ArrayList<>();
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private TextView noAudioView;
    private ImageView previousButton;
    private RangeSeekBar rangeSeekBar;
    private ImageView nextButton;
    private ImageView playButton;
    private TextView songNameView;
    private MediaPlayer mediaPlayer = null;
    /**
     * Index into musicList of the current song; the next and previous buttons recompute it from
     * musicPath before moving.
     */
    private int position = 0;
    private String outputPath = null;
    /**
     * Path of the chosen song; it stays null until a song is picked, and finishChoosing refuses to
     * finish while it is null.
     */
    private String musicPath;
    private Handler handler;
    /**
     * Set by the range check when playback reaches the range end, so the next start jumps back to
     * the range start.
     */
    private boolean needSeekToStart = false;
    private boolean hasError = false;
    private MusicModel currentSong;
    private View controlsView;
    private SearchView searchView;
    /**
     * playState holds one of these three values; playMusicAt only loads a new song when it is
     * STATE_IDLE, otherwise it toggles between paused and playing.
     */
    private int STATE_IDLE = 0;
    private int STATE_PLAYING = 1;
    private int STATE_PAUSED = 2;
    private int playState = STATE_IDLE;
    /**
     * Set when the range changes, so the next start seeks to the new range start.
     */
    private boolean seekPending = false;
    /**
     * Length of the cut in whole seconds, computed by cutAndSend.
     */
    int duration;

    public static MusicChooserFragment newInstance() {

        // The fragment takes no arguments; the bundle is empty.
        Bundle args = new Bundle();

        MusicChooserFragment fragment = new MusicChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Shows or hides every menu item except the given one, comparing items by identity.
     */
    private void setOtherItemsVisible(Menu menu, MenuItem except, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem another = menu.getItem(i);
            if (another != except) {
                another.setVisible(visible);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choose_music;
    }

    @Override
    public void initViews() {
        progressBar = (ProgressBar) findView(R.id.progressbar);

        // The adapter gets the musicList object itself, which LoadMusicTask later fills in place.
        adapter = new MusicAdapter(getContext(), musicList, this);
        recyclerView = (RecyclerView) findView(R.id.rvMusicList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        noAudioView = (TextView) findView(R.id.tv_no_audio);

        nextButton = (ImageView) findView(R.id.iv_next);
        previousButton = (ImageView) findView(R.id.iv_previous);
        playButton = (ImageView) findView(R.id.iv_play);
        songNameView = (TextView) findView(R.id.tv_name_song);
        rangeSeekBar = (RangeSeekBar) findView(R.id.rangeSeekbar);
        controlsView = findView(R.id.lnView);


        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);

        // Loading runs in the background, so the list is empty until LoadMusicTask finishes.
        loadMusic();
    }

    private void loadMusic() {
        new LoadMusicTask().execute();
    }

    private void updateEmptyView() {
        if (musicList == null) {
            return;
        }

        // Shows the no-audio text only when the list, filtered or not, has no entries.
        if (musicList.size() > 0) {
            noAudioView.setVisibility(View.GONE);
        } else {
            noAudioView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setupActionBar() {
        super.setupActionBar();

        // The menu is cleared first so a repeated setup does not add the search and done items
        // twice.
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_search_song);
        getToolbar().getMenu().findItem(R.id.item_done).setOnMenuItemClickListener(item -> onDoneClicked(item));
        setupSearch(getToolbar());
    }

    private boolean onDoneClicked(MenuItem item) {
        return finishChoosing();
    }

    private void setupSearch(Toolbar toolbar) {
        searchView = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The list already follows each keystroke in onQueryTextChange, so submitting has
                // nothing left to do and is reported as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                filterMusic(query);
                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> onSearchFocusChanged(v, hasFocus));
    }

    private void onSearchFocusChanged(View v, boolean hasFocus) {
        Logger.log("xxx hasFocus: " + hasFocus);
        // The player controls are hidden while the search box has focus and come back on focus
        // loss only if a player exists.
        if (hasFocus) {
            if (controlsView.getVisibility() == View.VISIBLE) {
                controlsView.setVisibility(View.GONE);
            }
        } else {
            controlsView.setVisibility(mediaPlayer != null ? View.VISIBLE : View.GONE);
        }
    }

    private void filterMusic(String query) {
        // Replaces the musicList reference rather than filling it, so positions taken before the
        // search may point at other songs afterwards.
        musicList = VideoUtils.searchMusic(allMusic, query);
        adapter.setMusics(musicList);
    }

    private boolean finishChoosing() {
        VideoUtils.hideKeyboard(getActivity());
        // With no music on the device Done just leaves; with music but nothing picked it shows a
        // hint; otherwise the cut goes ahead. Returning true marks the menu click handled.
        if (allMusic == null || allMusic.size() == 0) {
            getFragmentManager().popBackStack();
        } else {
            if (musicPath == null) {
                Toast.makeText(getContext(), getString(R.string.you_not_add_music), Toast.LENGTH_SHORT).show();
            } else {
                saveAndReturn();
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback is paused rather than released, so returning to the fragment can resume from
        // the same spot.
        pausePlayback();
    }

    public void playMusicAt(int i) {
        // A song already loaded is toggled: playing becomes paused and paused resumes. The index i
        // is only used when nothing is loaded.
        if (playState == STATE_PLAYING) {
            pausePlayback();
        } else if (playState == STATE_PAUSED) {
            startPlayback();
        } else {
            position = i;
            // Indices past the end are clamped to the last entry, for example 7 in a 5-song list
            // becomes 4.
            if (position >= musicList.size() - 1) {
                position = musicList.size() - 1;
            }
            currentSong = musicList.get(position);
            // The search may have changed the list since the song was picked, so the song at this
            // index is the one that Done cuts.
            musicPath = currentSong.getPath();

            songNameView.setText(currentSong.getName());
            // The range spans the whole song in milliseconds and both thumbs are reset to its
            // ends.
            rangeSeekBar.setRangeValues(0, Integer.parseInt(String.valueOf(currentSong.getDuration())));
            rangeSeekBar.setSelectedMinValue(0);
            rangeSeekBar.setSelectedMaxValue(Integer.parseInt(String.valueOf(currentSong.getDuration())));
            rangeSeekBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> onRangeChanged(bar, minValue, maxValue));
            // The old player is released before a new one is made, so only one MediaPlayer exists
            // at a time.
            releasePlayer();
            preparePlayer();
        }
    }

    private void onRangeChanged(RangeSeekBar bar, Number minValue, Number maxValue) {
        // A moved thumb pauses playback and marks a pending seek, so the next play starts from the
        // new lower bound.
        seekPending = true;
        pausePlayback();
        if (maxValue.longValue() - minValue.longValue() == 0) {
            Toast.makeText(requireContext(), R.string.time_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private void pausePlayback() {
        if (mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        // The state becomes paused even if the player was not playing, so the next play tap
        // resumes instead of reloading.
        playState = STATE_PAUSED;
    }

    private void startPlayback() {
        if (mediaPlayer == null) {
            return;
        }

        if (seekPending) {
            // Both thumbs are in milliseconds and are cut to whole seconds; for example 1500 and
            // 2400 give 1 and 2, a gap of 1, which is allowed, while 1500 and 2300 in the same
            // second are refused.
            int min = rangeSeekBar.getSelectedMinValue() / 1000;
            int max = rangeSeekBar.getSelectedMaxValue() / 1000;
            if (max - min < 1) {
                Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
                return;
            }
            mediaPlayer.start();
            // Seeking after start makes playback begin at the lower thumb instead of where it
            // stopped.
            mediaPlayer.seekTo(rangeSeekBar.getSelectedMinValue());
            seekPending = false;
        } else {
            mediaPlayer.start();
        }

        if (needSeekToStart) {
            needSeekToStart = false;
            mediaPlayer.seekTo(rangeSeekBar.getSelectedMinValue());
        }
        playButton.setImageResource(R.drawable.ic_pause_black_24dp);
        playState = STATE_PLAYING;
    }

    private void preparePlayer() {
        // The state is set to playing before the player is created, and back to idle when none
        // can be made, so the play button loads the song again.
        playState = STATE_PLAYING;
        // The same whole-second check as startPlayback: a range shorter than one whole second
        // never creates a player.
        int min = rangeSeekBar.getSelectedMinValue() / 1000;
        int max = rangeSeekBar.getSelectedMaxValue() / 1000;
        if (max - min > 0) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(currentSong.getPath());

                // prepare() runs synchronously, so the player is ready before the listeners below
                // are attached.
                mediaPlayer.prepare();

                mediaPlayer.setOnPreparedListener(mp -> onPrepared(mp));

                mediaPlayer.setOnCompletionListener(mp -> onCompletion(mp));
                mediaPlayer.setOnErrorListener((mp, what, extra) -> onError(mp, what, extra));
                playButton.setImageResource(R.drawable.ic_pause_black_24dp);
            } catch (IOException e) {
                Logger.log(" onIOExeption");
                hasError = true;
                // The MediaPlayer was created before setDataSource or prepare threw, so it is
                // released here and the field cleared.
                mediaPlayer.release();
                mediaPlayer = null;
                playState = STATE_IDLE;
                Toast.makeText(getContext(), getString(R.string.can_not_play_this_file), Toast.LENGTH_SHORT).show();
            }
        } else {
            playState = STATE_IDLE;
            Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
        }
        // One Handler is reused across songs; onDestroy removes every callback posted on it.
        if (handler == null) {
            handler = new Handler();
        }
        // Pauses playback once it reaches the end of the selected range
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    try {
                        // The player position and the upper thumb are both in milliseconds. The
                        // IllegalStateException catch covers a player that is not in a state where
                        // its position can be read.
                        if (mediaPlayer.getCurrentPosition() >= rangeSeekBar.getSelectedMaxValue()) {
                            playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                            needSeekToStart = true;
                            mediaPlayer.pause();
                            playState = STATE_PAUSED;
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                // The check reposts itself every second whether or not a player exists, and keeps
                // running until onDestroy clears the handler.
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    private void onPrepared(MediaPlayer mp) {
        hasError = false;
        Logger.log("xxx onPrepare: 111");
        mp.start();
        // Playback is moved to the lower thumb right after starting.
        mp.seekTo(rangeSeekBar.getSelectedMinValue());
    }

    private void onCompletion(MediaPlayer mp) {
        Logger.log(" onComplelteeeeeeeeee");
        playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        // Completion sets the state to idle, so the next play tap reloads the song at position.
        playState = STATE_IDLE;
    }

    private boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.log("xxx onError: 111");
        hasError = true;
        Toast.makeText(getContext(), getString(R.string.can_not_play_this_file), Toast.LENGTH_SHORT).show();
        // Returning false lets MediaPlayer go on to call the completion listener, which resets the
        // button and state.
        return false;
    }

    private void releasePlayer() {
        // The state and icon are reset even when there is no player, so callers always start from
        // idle.
        playState = STATE_IDLE;
        playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        if (mediaPlayer == null) {
            return;
        }

        // The player is stopped, reset and released in that order, and the field is cleared so
        // other methods see that no player exists.
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    public void onMusicSelected(int i) {
        position = i;
        musicPath = musicList.get(i).getPath();
        // Forcing idle makes playMusicAt load the tapped song instead of toggling the one already
        // loaded.
        playState = STATE_IDLE;

        playMusicAt(i);
        if (controlsView.getVisibility() == View.GONE)
            controlsView.setVisibility(View.VISIBLE);
    }

    private boolean hasMusic() {
        return musicList != null && musicList.size() > 0;
    }

    private void saveAndReturn() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        }
        // The output is named from "temp", giving a file such as temp1.mp3 in the audio folder.
        cutAndSend("temp");
    }

    private String createOutputFile(CharSequence filename, String fileExtension) {
        // Any existing file with the same name is deleted, so each cut overwrites the previous
        // one.
        StorageUtil.audioDir.mkdirs();
        File ret = new File(StorageUtil.audioDir, filename + fileExtension);
        if (ret.exists()) {
            StorageUtil.delete(ret);
        }
        return ret.getAbsolutePath();
    }

    /**
     * Returns the text after the last dot with a leading dot, for example "song.MP3" gives ".MP3";
     * a path with no dot gives ".mp3".
     */
    public static String getExtension(String file) {
        try {
            int dot = file.lastIndexOf(".");
            if (dot == -1) {
                return ".mp3"; // No extension.
            }
            return "." + file.substring(dot + 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ".mp3";
    }

    private void cutAndSend(String fileName) {
        // The extension is lower-cased, so "song.MP3" gives an output such as temp1.mp3.
        outputPath = createOutputFile(fileName + "1", getExtension(musicPath).toLowerCase());
        int min = rangeSeekBar.getSelectedMinValue();
        int max = rangeSeekBar.getSelectedMaxValue();
        // Thumbs are cut to whole seconds; for example 12500 to 45900 ms gives a start of 12 and a
        // duration of 45 − 12 = 33.
        int startSeconds = min / 1000;
        duration = (max / 1000) - startSeconds;

        if (duration > 0) {
            String[] commandDecodeAudio;
            // These formats are re-encoded; others copy the audio stream as is
            if (musicPath.contains(".aac") || musicPath.contains(".wav") || musicPath.contains(".m4a") || musicPath.contains(".flac")) {
                commandDecodeAudio = new String[]
                        {
                                "-i",
                                musicPath,
                                "-ss",
                                "" + startSeconds,
                                "-t",
                                String.valueOf(duration),
                                outputPath
                        };
            } else {
                commandDecodeAudio = new String[]
                        {
                                "-i",
                                musicPath,
                                "-ss",
                                "" + startSeconds,
                                "-t",
                                String.valueOf(duration),
                                "-map",
                                "0:a",
                                "-c",
                                "copy",
                                outputPath
                        };
            }
            Logger.log("xxx out path: " + outputPath);
            // The argument array goes under "command" and the output path under "path_music" in a
            // broadcast with action "choose_music", and then the fragment closes.
            getContext().sendBroadcast(new Intent("choose_music").putExtra("command",
                    commandDecodeAudio).putExtra("path_music", outputPath));
            getFragmentManager().popBackStack();
        } else {
            Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
        }
    }

    boolean showAddMusicHint = false;

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("xxx", " onResume  ");
        // The hint toast appears only while the flag is set.
        if (showAddMusicHint) {
            Toast.makeText(getContext(), getString(R.string.add_music), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        Logger.log("dessssssssssssssss troy");
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        if (handler != null) {
            // A null token removes every callback and message, which stops the repeating range
            // check.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_next:
                if (musicList.size() > 0) {
                    for (int i = 0; i < musicList.size(); i++) {
                        // The loop does not stop at a match, so if the same path appears twice the
                        // last index wins.
                        if (musicPath.equals(musicList.get(i).getPath())) {
                            position = i;
                        }
                    }
                    playState = STATE_IDLE;
                    // Next wraps around: from the last song it goes back to index 0.
                    if (position < musicList.size() - 1) {
                        position++;
                    } else {
                        position = 0;
                    }
                    musicPath = musicList.get(position).getPath();
                    playMusicAt(position);
                }
                break;
            case R.id.iv_play:
                playMusicAt(position);
                break;
            case R.id.iv_previous:
                if (musicList.size() > 0) {
                    for (int i = 0; i < musicList.size(); i++) {
                        if (musicPath.equals(musicList.get(i).getPath())) {
                            position = i;
                        }
                    }
                    playState = STATE_IDLE;
                    // Previous does not wrap: at index 0 it stays there. An index past the end of
                    // a shorter filtered list resets to 0.
                    if (position > musicList.size() - 1) {
                        position = 0;
                    } else if (position > 0) {
                        position--;
                    }
                    musicPath = musicList.get(position).getPath();
                    playMusicAt(position);
                }
                break;
            default:
                break;
        }
    }

    private class LoadMusicTask extends AsyncTask<Void, Void, List<MusicModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<MusicModel> doInBackground(Void... voids) {
            // The media query runs off the main thread; the result is applied in onPostExecute.
            return VideoUtils.getAllMusic(requireContext());
        }

        @Override
        protected void onPostExecute(List<MusicModel> loaded) {
            super.onPostExecute(loaded);
            // Both lists are refilled in place on the main thread. The adapter was given the
            // musicList object, and it is refreshed below.
            allMusic.clear();
            allMusic.addAll(loaded);

            musicList.clear();
            musicList.addAll(allMusic);

            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            // The empty-view check runs after the refill, so the no-audio text reflects the loaded
            // list.
            updateEmptyView();
        }
    }
}
