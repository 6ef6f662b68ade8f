/*
 * Lists the device's videos for one editing action chosen by the "actrion" argument, and opens the
 * matching editor when a video is tapped. setupActionBar reads the saved sort order and the
 * action, titles the toolbar, and wires the search view and sort menu. initViews builds the list
 * and starts loadVideos, which fills allVideos in the background and then copies it into videos
 * for display. Search narrows videos from allVideos, and each sort choice saves the order and
 * reloads. Cutter and merger open their fragments directly, while speed and add-music first probe
 * the file with FfmpegExecutor and open their screen from the probe result.
 */
package com.alrora.videoeditor.music;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.activity.MainActivity;
import com.alrora.videoeditor.adapter.VideoAdAdapter;
import com.ffmpeg.wrapper.core.ExecuteResponseHandler;
import com.ffmpeg.wrapper.core.FfmpegExecutor;
import com.ffmpeg.wrapper.core.exception.CommandRunningException;
import com.alrora.videoeditor.util.Logger;
import com.alrora.videoeditor.util.MediaScanner;
import com.alrora.videoeditor.util.Preferences;
import com.alrora.videoeditor.util.VideoUtils;
import com.alrora.videoeditor.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

public class EditVideoListFragment extends BaseFragment implements VideoAdAdapter.OnVideoClickListener {

    private VideoAdAdapter adapter;
    /**
     * The list given to the adapter when it is built; loadVideos clears and refills it, while
     * filterVideos replaces it with the filter result.
     */
    private List<VideoModel> videos = new ArrayList<>();
    /**
     * Search filters from this list, so clearing the query can bring back every loaded video.
     */
    private List<VideoModel> allVideos = new ArrayList<>();  // Tất cả video (không có giới hạn)
    private RecyclerView recyclerView;
    private FfmpegExecutor ffmpeg;
    /**
     * Index of the editing action, read from the arguments in setupActionBar; it also indexes
     * actionTitles, so it must be 0 to 3.
     */
    private int action = 0;
    private TextView emptyView;
    private boolean isSupported = true;
    private boolean loading = false;
    /**
     * Sort index: 0 is A–Z, 1 is Z–A, 2 is date ascending and 3 is date descending, matching
     * sortItems and applySort; 3 is the default when nothing is saved.
     */
    private int sortOrder = 3;
    private MenuItem[] sortItems;
    private SearchView searchView;
    private ProgressBar progressBar;
    private String[] actionTitles;

    public static EditVideoListFragment newInstance(Bundle arguments) {
        EditVideoListFragment editVideoListFragment = new EditVideoListFragment();
        editVideoListFragment.setArguments(arguments);
        return editVideoListFragment;
    }

    @Override
    public void initViews() {
        ffmpeg = FfmpegExecutor.getInstance(getContext());
        videos = new ArrayList<>();
        // The adapter is built around the fresh list before loadVideos fills it.
        adapter = new VideoAdAdapter(videos, this, getContext(), false);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        emptyView = (TextView) findView(R.id.tv_no_video);
        recyclerView = (RecyclerView) findView(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Hide keyboard on scroll
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (searchView != null) {
                    searchView.clearFocus();
                }
            }
        });

        // Loading starts only after the adapter and progress bar exist, since loadVideos shows the
        // bar and its result step notifies the adapter.
        loadVideos();
    }

    private void setupSearch(Toolbar toolbar) {
        searchView = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        // Integer.MAX_VALUE lets the expanded search view take the full toolbar width instead of
        // its default limit.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                filterVideos(s);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true consumes the submit; the list is already filtered on every
                // keystroke by onQueryTextChange.
                return true;
            }
        });
    }

    private void filterVideos(String s) {
        // Any exception from filtering is printed and swallowed, leaving the list with its
        // previous contents.
        try {
            videos = VideoUtils.filter(allVideos, s);
            adapter.setVideos(videos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupActionBar() {
        super.setupActionBar();

        // The saved order must be 0 to 3, because setupSortMenu reads the same key to index
        // sortItems.
        sortOrder = Preferences.getInstance().get(
                "choose_sort_order",
                Integer.class,
                3);

        // Get action from Bundle arguments
        action = getArguments().getInt("actrion", HomeFragment.FUNCTION_CUTTER);
        if (action == HomeFragment.FUNCTION_SPEED) {
            isSupported = false;
        }

        // Setup action bar
        actionTitles = new String[]{
                getString(R.string.cutter),
                getString(R.string.speed),
                getString(R.string.merger),
                getString(R.string.add_music)
        };
        // action indexes this array directly, so an action of 1 gives the speed title; a value
        // outside 0 to 3 would throw.
        getToolbar().setTitle(actionTitles[action]);
        // The menu is cleared before inflating so that repeated setup does not stack duplicate
        // search and sort items.
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_search1);
        // Search and sort are wired after inflating, since both look up items of menu_search1.
        setupSearch(getToolbar());
        setupSortMenu();
    }

    private void setupSortMenu() {
        int initialSortOrder = Preferences.getInstance().get(
                "choose_sort_order",
                Integer.class,
                3);

        // Group 0 becomes checkable and exclusive, so checking one sort item unchecks the others
        // in that group.
        getToolbar()
                .getMenu()
                .setGroupCheckable(
                        0,
                        true,
                        true);
        MenuItem azItem = getToolbar().getMenu().findItem(R.id.item_a_z);
        MenuItem dateAscItem = getToolbar().getMenu().findItem(R.id.item_date_ascending);
        MenuItem dateDescItem = getToolbar().getMenu().findItem(R.id.item_date_descending);
        MenuItem zaItem = getToolbar().getMenu().findItem(R.id.item_z_a);

        // Order matters: index 0 is A–Z, 1 is Z–A, 2 is date ascending and 3 is date descending,
        // the same numbers applySort saves. A saved 3 checks the date-descending item.
        sortItems = new MenuItem[]{azItem, zaItem, dateAscItem, dateDescItem};
        sortItems[initialSortOrder].setChecked(true);

        azItem.setOnMenuItemClickListener(item -> sortAZ(item));
        zaItem.setOnMenuItemClickListener(item -> sortZA(item));
        dateAscItem.setOnMenuItemClickListener(item -> sortDateAscending(item));
        dateDescItem.setOnMenuItemClickListener(item -> sortDateDescending(item));
    }

    private boolean sortAZ(MenuItem item) {
        return applySort(0, item);
    }

    private boolean sortZA(MenuItem item) {
        return applySort(1, item);
    }

    private boolean sortDateAscending(MenuItem item) {
        return applySort(2, item);
    }

    private boolean sortDateDescending(MenuItem item) {
        return applySort(3, item);
    }

    /**
     * Stores the new order, reloads from the device with it, marks the item checked and saves the
     * choice under the key that setupActionBar and setupSortMenu read; returning true marks the
     * click as handled.
     */
    private boolean applySort(int sort, @NonNull MenuItem item) {
        sortOrder = sort;
        progressBar.setVisibility(View.VISIBLE);
        // loadVideos only starts the background task, so the checkmark and saved preference are
        // updated before the reload finishes.
        loadVideos();
        item.setChecked(true);
        Preferences.getInstance().put("choose_sort_order", sort);
        return true;
    }

    private void updateEmptyView() {
        // Checks the displayed list, so after a reload that finds no videos the empty message
        // shows.
        if (videos.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The background step reads sortOrder and the device's videos. The step after it runs on the
     * main thread, so both lists and the views are only touched there.
     */
    private void loadVideos() {
        progressBar.setVisibility(View.VISIBLE);
        // THREAD_POOL_EXECUTOR runs loads in parallel instead of queuing them, so quick sort
        // changes can overlap, and the last one to finish sets the lists.
        new AsyncTask<Void, Void, List<VideoModel>>() {
            @Override
            protected List<VideoModel> doInBackground(Void... voids) {
                // Load tất cả video (không có giới hạn)
                return VideoUtils.getVideos(getContext(), sortOrder, "/BVideoEditor/Speed", true, false);
            }

            @Override
            protected void onPostExecute(List<VideoModel> loaded) {
                super.onPostExecute(loaded);
                // Both lists are cleared and refilled rather than replaced, and any search text
                // typed before is not reapplied, so the full list shows.
                allVideos.clear();
                allVideos.addAll(loaded);
                // Copy tất cả video để hiển thị
                videos.clear();
                videos.addAll(allVideos);
                // The bar is hidden and the empty view updated only after videos holds the new
                // result.
                progressBar.setVisibility(View.GONE);
                updateEmptyView();
                adapter.notifyDataSetChanged();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_video;
    }


    /**
     * Positions index videos, which after a search is the filtered list.
     */
    @Override
    public void onItemClick(int position) {
        // NO_POSITION arrives when the row is no longer bound, so the tap is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        VideoUtils.hideKeyboard(getActivity());
        if (searchView != null) {
            searchView.clearFocus();
        }
        // The speed action rejects any path containing ".avi" before probing; the other actions
        // accept such files.
        if (action == HomeFragment.FUNCTION_SPEED && videos.get(position).getPath().contains(".avi")) {
            Toast
                    .makeText(
                            getContext(),
                            getString(R.string.not_support_this_file),
                            Toast.LENGTH_SHORT)
                    .show();
        } else {
            openEditor(action, position);
            // An ad is offered only for actions other than speed, right after the editor is
            // opened.
            if (action != HomeFragment.FUNCTION_SPEED) {
                ((MainActivity) getActivity()).maybeShowAd(false);
            }
        }
    }

    /**
     * Builds the arguments every editor receives: the action under "actrion", the path and the
     * VideoModel itself.
     */
    private void openEditor(int action, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("actrion", action);
        bundle.putString("path_video", videos.get(position).getPath());
        bundle.putParcelable("video_model", videos.get(position));

        // Cutter and merger open at once with this bundle; speed and add-music first run
        // processVideo, which builds its own bundle from the probe result. An action not matched
        // here does nothing.
        switch (action) {
            case HomeFragment.FUNCTION_CUTTER:
                CutterFragment cutterFragment = CutterFragment.newInstance(bundle);
                addFragment(cutterFragment, navigationFlag);
                break;
            case HomeFragment.FUNCTION_SPEED:
                processVideo(new String[]{"-i", videos.get(position).getPath()}, action, position);
                break;
            case HomeFragment.FUNCTION_MERGER:
                MergerFragment mergerFragment = MergerFragment.newInstance(bundle);
                addFragment(mergerFragment, navigationFlag);
                break;
            case HomeFragment.FUNCTION_MUSIC:
                processVideo(new String[]{"-i", videos.get(position).getPath()}, action, position);
                break;
        }
    }

    @Override
    public void onMoreClick(int position) {

    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }

    /**
     * Runs ffmpeg with only an input file, so the stream details come back in the message passed
     * to onFailure, which decides whether the file can be edited and opens the next screen. A
     * CommandRunningException from execute is printed, and the tap then has no effect.
     */
    private void processVideo(String[] command, int action, int position) {
        try {
            ffmpeg.execute(command, new ExecuteResponseHandler() {
                @Override
                public void onFailure(String message) {
                    Bundle bundle = new Bundle();
                    // An empty duration means no duration was read from the probe output, so the
                    // file is rejected for both actions.
                    String duration = MediaScanner.getDuration(message);
                    // A video counts as silent when no audio stream is found; the flag is passed
                    // on to the next screen.
                    boolean isSilent = VideoUtils.getAudioStream(message).isEmpty();
                    // h263 video is rejected only for the speed action; add-music accepts it.
                    boolean codecSupported = !VideoUtils.getVideoStream(message).contains("h263");
                    if (duration.length() == 0) {
                        Toast
                                .makeText(
                                        getContext(),
                                        getString(R.string.not_support_this_file),
                                        Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    Logger.debug("xxx issilent video: " + isSilent);
                    if (action == HomeFragment.FUNCTION_SPEED) {
                        if (!codecSupported) {
                            Toast
                                    .makeText(
                                            getContext(),
                                            getString(R.string.not_support_this_file),
                                            Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        bundle.putBoolean("extra_is_silent_video", isSilent);
                        // position is read again when the probe ends, so the videos list must not
                        // have changed in between.
                        bundle.putString("path_video", videos.get(position).getPath());
                        bundle.putParcelable("video_model", videos.get(position));
                        SpeedFragment speedFragment = SpeedFragment.newInstance(bundle);
                        // Speed replaces the current fragment, while add-music below is added on
                        // top of it.
                        replaceFragment(speedFragment, navigationFlag);
                    } else if (action == HomeFragment.FUNCTION_MUSIC) {
                        bundle.putInt("actrion", action);
                        bundle.putString("path_video", videos.get(position).getPath());
                        bundle.putParcelable("video_model", videos.get(position));
                        bundle.putBoolean("extra_is_silent_video", isSilent);
                        AddMusicFragment addMusicFragment = AddMusicFragment.newInstance(bundle);
                        addFragment(addMusicFragment, navigationFlag);
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(String message) {
                }

                @Override
                public void onSuccess(String message) {

                }

                @Override
                public void onFinish() {
                    Logger.debug("aaaaaaaaaa");
                }
            });
        } catch (CommandRunningException e) {
            e.printStackTrace();
        }
    }

}
