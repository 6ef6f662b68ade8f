/*
 * Lists the videos stored under one studio folder, named by the "check_studio" argument, and lets
 * the user preview, share, open, inspect, rename and delete them. initViews builds the adapter
 * over the videos list, registers a receiver for sort-order and action-mode broadcasts, and starts
 * LoadVideosTask, which loads in the background and refills the lists on completion. The same task
 * is rerun after deletes, renames and sort changes. Single-item actions read selectedIndex, set by
 * an item click or its more button, while multi-select keeps selectedVideos, selectedCount and
 * allSelected in step with checkbox callbacks and the support action mode.
 */
package com.alrora.videoeditor.music;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.activity.MainActivity;
import com.alrora.videoeditor.adapter.VideoAdAdapter;
import com.alrora.videoeditor.adapter.VideoListAdapter2;
import com.alrora.videoeditor.custom.LayoutMangager;
import com.alrora.videoeditor.listener.RenameListener;
import com.alrora.videoeditor.model.VideoModel;
import com.alrora.videoeditor.music.dialog.RenameDialog;
import com.alrora.videoeditor.music.dialog.VideoDetailDialog;
import com.alrora.videoeditor.util.Logger;
import com.alrora.videoeditor.util.MediaScanner;
import com.alrora.videoeditor.util.Preferences;
import com.alrora.videoeditor.util.VideoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the adapter's click and item-action listener and as the rename dialog's result
 * listener, so the adapter and RenameDialog call back into the methods below.
 */
public class StudioDetailFragment
        extends BaseFragment
        implements VideoAdAdapter.OnVideoClickListener, VideoListAdapter2.ItemActionListener, RenameListener {

    /**
     * The adapter receives this exact list at construction and reports positions that index into
     * it; LoadVideosTask refills it in place with clear and addAll, so the reference the adapter
     * holds stays the same.
     */
    private List<VideoModel> videos = new ArrayList<>();
    /**
     * Holds the most recent load result and is what adapter.setData receives.
     */
    private List<VideoModel> loadedVideos = new ArrayList<>();
    /**
     * Videos checked while the action mode is open; the contains checks in onItemCheckChanged keep
     * an entry from being added twice.
     */
    private List<VideoModel> selectedVideos = new ArrayList<>();
    private TextView emptyView;
    /**
     * Folder path relative to external storage; it is used both for loading and to build rename
     * targets, and null stops initViews before anything is set up.
     */
    private String studioPath = null;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode.
     */
    private ActionMode actionMode = null;

    /**
     * Sort code passed to VideoUtils.loadVideos; 3 is the fallback both for preferences and for
     * the broadcast extra.
     */
    private int sortOrder = 3;
    /**
     * Position read later by preview, share, open, detail, delete and rename, so it must be set by
     * onItemClick or onMoreClick before those run.
     */
    private int selectedIndex = 0;

    private BottomSheetDialog bottomSheet;
    private ProgressBar progressBar;

    private RecyclerView recyclerView;

    private VideoListAdapter2 adapter;
    /**
     * Mirrors selectedVideos.size() in the checkbox path and is shown as the action mode title.
     */
    public int selectedCount = 0;
    public boolean inActionMode = false;
    public boolean allSelected = false;

    /**
     * Set once the last checkbox is unchecked; selectAll and confirmDeleteSelected do nothing
     * until startActionMode clears it.
     */
    private boolean selectionLocked = false;

    private MainActivity mainActivity;

    /**
     * The listener receives counts from onItemLongClick and toggleSelectAll; toggleSelectAll calls
     * it without a null check, so it must be set first.
     */
    public void setSelectionListener(ItemCountListener itemCountListener) {
        this.selectionListener = itemCountListener;
    }

    /**
     * Scrolling to the top before filtering keeps the view from staying at a position beyond the
     * shorter filtered list.
     */
    public void searchVideos(String text) {
        recyclerView.scrollToPosition(0);
        adapter.filterItems(text);
    }

    public interface ItemCountListener {
        void onSelectionCountChanged(int count);
    }

    private ItemCountListener selectionListener;

    private RenameDialog renameDialog;

    /**
     * The bundle is expected to carry "check_studio"; initViews reads it from the arguments.
     */
    public static StudioDetailFragment newInstance(Bundle bundle) {
        StudioDetailFragment fragment = new StudioDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Clears the adapter's own selection and redraws; safe to call before initViews because of the
     * null check.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the adapter's selection, which is tracked apart from selectedVideos and selectedCount.
     */
    public boolean hasSelectedItems() {
        return adapter.getSelectedCount() > 0;
    }

    /**
     * Deletes the adapter-selected videos: for each one the media record goes first, then the file
     * if it still exists, then the adapter entry. An empty selection returns before anything
     * changes.
     */
    public void deleteSelected() {
        List<VideoModel> videosDeleted = adapter.getSelectedItems();
        if (videosDeleted.isEmpty()) return;
        for (VideoModel video : videosDeleted) {
            VideoUtils.deleteVideoRecord(requireContext(), video.getPath());
            File file = new File(video.getPath());
            if (file.exists()) file.delete();
            adapter.removeItem(video);
        }
        updateEmptyView();
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
        // Reloads from disk so videos matches what is left in the folder.
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Toggles between all and none, doing nothing when nothing is selected. Example with 5 videos:
     * 2 selected gives checkAll true, every flag set and the listener told 5; 5 of 5 selected
     * gives checkAll false, flags cleared and the listener told 0.
     */
    public void toggleSelectAll() {
        if (adapter.getSelectedCount() == 0) return;
        boolean checkAll = adapter.getSelectedCount() != videos.size();
        for (VideoModel video : videos) {
            video.setSelected(checkAll);
        }
        adapter.notifyDataSetChanged();

        if (checkAll) {
            adapter.selectAll();
            selectionListener.onSelectionCountChanged(videos.size());
        } else {
            adapter.clearSelection();
            selectionListener.onSelectionCountChanged(0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; its support action mode and menu inflater are used by
        // startActionMode.
        mainActivity = (MainActivity) context;
    }

    /**
     * Clears the lock left by a previous session in which the last item was unchecked.
     */
    public void startActionMode() {
        selectionLocked = false;
        mainActivity.startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Every video starts unchecked so the display matches the "0" title set below.
                inActionMode = true;
                for (VideoModel video : videos) {
                    video.setSelected(false);
                }
                adapter.notifyDataSetChanged();
                actionMode = mode;
                actionMode.setTitle("0");
                mainActivity.getMenuInflater().inflate(R.menu.setting_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed after creation.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Select-all only adds selections and delete asks for confirmation first; true is
                // returned for every item, consuming the click.
                switch (item.getItemId()) {
                    case R.id.item_check_all:
                        selectAll();
                        break;
                    case R.id.item_delete:
                        confirmDeleteSelected(mode);
                        break;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs on every finish, whether from a confirmed delete, the last uncheck or the
                // clear_action_mode broadcast, and resets all selection state so the next session
                // starts empty.
                inActionMode = false;
                allSelected = false;
                selectedCount = 0;
                if (selectedVideos != null) selectedVideos.clear();
                for (VideoModel video : videos) video.setSelected(false);
                adapter.notifyDataSetChanged();
                actionMode = null;
            }
        });
    }

    /**
     * Adds every video to the selection once; a second call while allSelected is true does
     * nothing. Example: 4 videos give selectedCount 4, title "4" and 4 entries in selectedVideos.
     */
    private void selectAll() {
        if (selectionLocked) return;
        if (!allSelected) {
            selectedCount = videos.size();
            allSelected = true;
            for (VideoModel video : videos) video.setSelected(true);
            adapter.notifyDataSetChanged();
            if (actionMode != null) actionMode.setTitle("" + selectedCount);
            selectedVideos.clear();
            selectedVideos.addAll(videos);
        }
    }

    /**
     * Deletes each file in selectedVideos and asks MediaScanner to rescan its path so the media
     * store catches up. Example: 3 selected takes selectedCount from 3 to 0 and the title to "0".
     * The list itself is not reloaded here.
     */
    private void deleteSelectedVideos() {
        if (selectedVideos.size() == 0) return;
        for (VideoModel video : selectedVideos) {
            --selectedCount;
            File fileToDelete = new File(video.getPath());
            fileToDelete.delete();
            MediaScanner.scanFile(
                    requireContext(),
                    video.getPath()
            );
        }
        refreshAfterDelete();
        // actionMode is still set at this point because the confirm handler finishes the mode only
        // afterwards.
        updateSelectionCount();
        notifyAdapterChanged();
        // Announces the deletion to any receiver registered for this action.
        requireContext().sendBroadcast(
                new Intent("update_delete_video")
        );
    }

    private void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Closes the options sheet if one is open, then tells VideoUtils the media changed.
     */
    private void refreshAfterDelete() {
        dismissBottomSheet();
        VideoUtils.notifyMediaChanged(getActivity());
    }

    /**
     * Shows the empty message only when videos has no entries; it reads the list as it is at call
     * time.
     */
    private void updateEmptyView() {
        if (videos.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignored while locked or with nothing selected. On yes, the files are deleted and the mode is
     * finished, which runs onDestroyActionMode and clears every selection flag.
     */
    private void confirmDeleteSelected(ActionMode mode) {
        if (selectionLocked) {
            return;
        }
        if (selectedVideos.size() == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.delete_this_record));
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
            deleteSelectedVideos();
            inActionMode = false;
            allSelected = false;
            notifyAdapterChanged();
            mode.finish();
        });
        builder.create().show();
    }

    /**
     * Both branches produce the count as the title; actionMode must be non-null, so this is only
     * meaningful while the mode is open.
     */
    public void updateSelectionCount() {
        if (selectedCount == 0) {
            actionMode.setTitle("0");
        } else {
            actionMode.setTitle("" + selectedCount);
        }
    }

    @Override
    public void onItemClick(int pos) { // open the video preview
        // NO_POSITION means the adapter could not map the view to a position, so there is nothing
        // to index.
        if (pos == RecyclerView.NO_POSITION) return;
        selectedIndex = pos;
        // Hides the footer of the ResultFragment in the container, if that is the fragment shown.
        setFooterVisible(false);
        openVideoPreview();
    }

    @Override
    public boolean onItemLongClick(int pos) { // long click select
        Logger.debug("xxx callback longclick " + pos);
        if (pos == RecyclerView.NO_POSITION) return false;
        setFooterVisible(false);
        if (selectionListener != null) {
            Logger.debug("xxx 11111111111111111111");
            selectionListener.onSelectionCountChanged(adapter.getSelectedCount());
        } else {
            Logger.debug("xxx 11111111111111111111 22222222");
        }
        return true;
    }

    @Override
    public void onMoreClick(int pos) { // click more options
        if (pos == RecyclerView.NO_POSITION) return;
        setFooterVisible(false);
        selectedIndex = pos;
        showOptionsSheet(selectedIndex);
    }

    /**
     * The view must be a CheckBox, and position indexes videos. Example: checking two rows takes
     * selectedCount from 0 to 2; unchecking one drops it to 1 and updates the title each time.
     */
    public void onItemCheckChanged(View view, int position) {
        if (position == RecyclerView.NO_POSITION) return;
        setFooterVisible(false);
        CheckBox checkBox = (CheckBox) view;
        if (checkBox.isChecked()) {
            // The contains check keeps a repeated callback for the same row from counting it
            // twice.
            if (!selectedVideos.contains(videos.get(position))) {
                selectedVideos.add(videos.get(position));
                selectedCount++;
                updateSelectionCount();
            }
        } else {
            if (selectedVideos.contains(videos.get(position))) {
                selectedVideos.remove(videos.get(position));
                selectedCount--;
                updateSelectionCount();
            }
        }

        // allSelected follows the count, so the select-all menu item works again once any row is
        // unchecked.
        if (selectedCount == videos.size()) {
            allSelected = true;
        } else {
            allSelected = false;
        }

        // Nothing left selected: lock further selection and close the action mode
        if (selectedCount == 0) {
            selectionLocked = true;
            actionMode.setTitle(selectedCount + " ");
            actionMode.finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_studio_detail;
    }

    /**
     * Looks up whatever fragment fills view_container and acts only when it is a ResultFragment;
     * otherwise nothing happens.
     */
    public void setFooterVisible(boolean visible) {
        Fragment fragment = requireActivity()
                .getSupportFragmentManager()
                .findFragmentById(R.id.view_container);
        if (fragment instanceof ResultFragment) {
            ((ResultFragment) fragment).setFooterVisible(visible);
        }
    }

    @Override
    public void initViews() {
        // Loads the saved sort order before the first load so the initial list uses it.
        sortOrder = Preferences.getInstance().get("current_sort_order", Integer.class, 3);

        // getArguments must be non-null, which newInstance guarantees when given a bundle.
        studioPath = getArguments().getString("check_studio", null);
        Logger.debug("xxx section: " + studioPath);
        // With no path, no adapter, views or receiver are set up, so every method touching them
        // depends on this branch not being taken.
        if (studioPath == null) return;

        // True only for these two exact paths and passed to the adapter as its last flag.
        boolean isMergerOrCutter = studioPath.equals("/BVideoEditor/Cutter")
                || studioPath.equals("/BVideoEditor/Merger");

        // The fragment is passed twice, once for each listener interface the adapter needs.
        adapter = new VideoListAdapter2(
                videos,
                this,
                this,
                true,
                isMergerOrCutter
        );
        progressBar = (ProgressBar) findView(R.id.progressbar);

        emptyView = (TextView) findView(R.id.tv_no_video);
        recyclerView = (RecyclerView) findView(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LayoutMangager(getContext()));
        recyclerView.setAdapter(adapter);
        // Any change in scroll state hides the footer.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                setFooterVisible(false);
            }
        });

        // Paired with the unregister in onDestroy.
        registerActionReceiver();

        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("clear_action_mode");
        intentFilter.addAction("update_choose_sort_order");
        requireContext().registerReceiver(updateReceiver, intentFilter);
    }

    /**
     * A sort change stores the new code, defaulting to 3 when the extra is missing, and reloads;
     * clear_action_mode finishes the mode only if one is open.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {
                    case "update_choose_sort_order":
                        sortOrder = intent.getIntExtra("current_sort_order", 3);
                        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    case "clear_action_mode":
                        if (actionMode == null) return;
                        actionMode.finish();
                        break;
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // If initViews returned early the receiver was never registered, and unregisterReceiver
        // then throws IllegalArgumentException, which this catch absorbs.
        try {
            requireContext().unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void updateEmptyViewVisibility() {
        if (videos.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the progress bar, loads the folder on a worker thread, then swaps the results in.
     * Several loads can run at once on the thread pool, and whichever finishes last decides the
     * shown list.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadVideosTask extends AsyncTask<Void, Void, List<VideoModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<VideoModel> doInBackground(Void... voids) {
            // Reads studioPath and sortOrder as they are when the worker starts.
            return VideoUtils.loadVideos(getContext(), studioPath, sortOrder);
        }

        @Override
        protected void onPostExecute(List<VideoModel> loaded) {
            super.onPostExecute(loaded);
            // The lists are refilled on the main thread, where the adapter reads them. videos gets
            // the same entries as loadedVideos, so positions reported by the adapter index the
            // same items in videos once loading ends.
            loadedVideos
                    .clear();
            loadedVideos
                    .addAll(loaded);
            videos.clear();
            videos.addAll(loadedVideos);

            adapter.setData(loadedVideos);

            progressBar.setVisibility(View.GONE);

            updateEmptyView();
            notifyAdapterChanged();
        }
    }

    /**
     * The sheet title is the file name up to the first dot. Example: "clip.final.mp4" splits into
     * three parts and gives "clip"; a name made only of dots splits into an empty array, so the
     * title stays empty.
     */
    private void showOptionsSheet(int pos) {
        String title = "";
        String fileNameDelimiter = "\\.";
        String fileName = new File(videos.get(pos).getPath()).getName();
        String[] split = fileName.split(fileNameDelimiter);
        if (split.length > 0) {
            title = split[0];
        }

        View view = LayoutInflater
                .from(getContext())
                .inflate(
                        R.layout.dialog_option_bottom,
                        null
                );
        ((TextView) view
                .findViewById(R.id.btn_title))
                .setText(title);
        view
                .findViewById(R.id.btn_share)
                .setOnClickListener(this::onShareClick);
        view
                .findViewById(R.id.btn_delete)
                .setOnClickListener(this::onDeleteClick);
        view
                .findViewById(R.id.btn_detail)
                .setOnClickListener(this::onDetailClick);
        // The lambda needs an effectively final copy of title.
        String finalTitle = title;
        view.findViewById(R.id.btn_rename)
                .setOnClickListener(view1 -> onRenameClick(finalTitle, view1));
        view.findViewById(R.id.btn_open_file)
                .setOnClickListener(this::onOpenFileClick);

        // Kept in a field so each action handler can dismiss it after acting.
        bottomSheet = new BottomSheetDialog(requireContext());
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    private void onOpenFileClick(View view) {
        openWithExternalApp();
    }

    private void onRenameClick(String fileName, View view) {
        showRenameDialog(fileName);
    }

    private void onDetailClick(View view) {
        showDetailDialog();
    }

    private void onDeleteClick(View view) {
        showDeleteDialog();
    }

    private void onShareClick(View view) {
        shareVideo();
    }

    /**
     * Passes the model at selectedIndex as a parcelable to the player fragment.
     */
    private void openVideoPreview() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("video_model", videos.get(selectedIndex));
        showFragment(VideoPlayerFragment.newInstance(bundle), navigationFlag);
    }

    private void openWithExternalApp() {
        VideoModel video = videos.get(selectedIndex);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                    getContext(),
                    "com.alrora.video.muses.edit.provider",
                    new File(video.getPath())
            );
        } else {
            uri = Uri.fromFile(new File(video.getPath()));
        }
        intent.setDataAndType(
                uri,
                "video/*"
        );
        // Lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        dismissBottomSheet();
    }

    private void dismissBottomSheet() {
        if (bottomSheet != null)
            bottomSheet.dismiss();
    }

    /**
     * The dialog reports back through onNameEntered, onNameEmpty, onNameInvalid and
     * onDialogDismiss; fileName is the title without its extension.
     */
    private void showRenameDialog(String fileName) {
        renameDialog = new RenameDialog(
                getContext(),
                this,
                fileName,
                getString(R.string.rename)
        );
        renameDialog.show();
        dismissBottomSheet();
    }

    /**
     * Fills the detail view from the model at selectedIndex; getDuration must hold a numeric
     * string, or Long.parseLong throws NumberFormatException.
     */
    private void showDetailDialog() {
        VideoModel video = videos.get(selectedIndex);
        VideoDetailDialog detailDialog = new VideoDetailDialog(
                getContext()
        );
        detailDialog.setOnCloseListener((view) -> {
            detailDialog.dismissDialog();
        });
        View dialogView = detailDialog.getContentView();
        TextView tvSize = dialogView.findViewById(R.id.tvSize);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        TextView tvFilePath = dialogView.findViewById(R.id.tvFilePath);
        TextView tvDuaration = dialogView.findViewById(R.id.tvDuaration);
        TextView tvDateTime = dialogView.findViewById(R.id.tvDateTime);

        tvTitle.setText(getResources().getString(R.string.title_audio) + ": " + video.getTitle());
        tvSize.setText(
                getString(R.string.size) + ": " + VideoUtils.formatSize(
                        video.getSize()
                )
        );
        tvFilePath.setText(getResources().getString(R.string.path) + ": " + video.getPath());
        tvDuaration.setText(getResources().getString(R.string.duration) + ": " + VideoUtils.formatDuration(Long.parseLong(video.getDuration())));
        tvDateTime.setText(getString(R.string.date_time) + ": "
                + VideoUtils.formatDate(
                String.valueOf(video.getDateAdded()),
                "dd/MM/yyyy HH:mm:ss"));

        dismissBottomSheet();
    }

    private void showDeleteDialog() {
        // The video is captured now, so the yes handler deletes this one even if selectedIndex
        // changes before it is pressed.
        VideoModel video = videos.get(selectedIndex);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.delete_this_record));
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {
            new File(video.getPath()).delete();
            MediaScanner.scanFile(getContext(), video.getPath());
            new LoadVideosTask()
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Runs before the reload finishes, so it sees the old list; the reload's onPostExecute
            // updates the empty view again afterwards.
            updateEmptyView();
            setFooterVisible(true);
        });
        builder
                .create()
                .show();
        dismissBottomSheet();
    }

    /**
     * Sends the video at selectedIndex through a chooser, using a content URI from API 24 and a
     * file URI before that.
     */
    private void shareVideo() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                    getContext(),
                    "com.alrora.video.muses.edit.provider",
                    new File(videos.get(selectedIndex).getPath())
            );
        } else {
            uri = Uri.fromFile(new File(videos.get(selectedIndex).getPath()));
        }
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(
                intent,
                getString(R.string.share_file)
        ));
        dismissBottomSheet();
    }

    @Override
    public void onNameEntered(String fileName) {
        renameVideo(fileName);
    }

    @Override
    public void onDialogDismiss() {
        dismissRenameDialog();
    }

    /**
     * Only shows a toast; whether the dialog stays open is left to RenameDialog.
     */
    @Override
    public void onNameEmpty() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNameInvalid() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the target as external storage root plus studioPath, a separator, the entered name
     * and whatever VideoUtils.getExtension returns for the old path. Example: studioPath
     * "/BVideoEditor/Cutter" and name "trip" give a target named "trip" plus that extension inside
     * that folder.
     */
    private void renameVideo(String fileName) {
        VideoModel videoModel = videos.get(selectedIndex);
        File oldFile = new File(videoModel.getPath());
        String newPath = Environment.getExternalStorageDirectory().getAbsolutePath() + studioPath + File.separator + fileName + VideoUtils.getExtension(videoModel.getPath());
        File newFile = new File(newPath);
        // An existing target only shows a toast; the rename dialog stays open so another name can
        // be entered. A rename that fails changes nothing and leaves the dialog open too.
        if (newFile.exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
        } else if (renameFileSafely(oldFile, newFile)) {
            MediaScanner.scanRenamedFile(
                    videoModel.getPath(),
                    newPath,
                    fileName,
                    requireContext()
            );
            // The model is updated in place so the row shows the new name before the reload
            // replaces the list.
            videoModel.setName(newFile.getName());
            videoModel.setPath(newFile.getPath());
            videos.set(selectedIndex, videoModel);
            new LoadVideosTask()
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            setFooterVisible(true);
            // The dialog closes only after a successful rename.
            dismissRenameDialog();
        }
    }

    private void dismissRenameDialog() {
        if (renameDialog != null)
            renameDialog.dismiss();
    }

    // Renames only when both the parent folder and the source file exist
    private boolean renameFileSafely(File oldFile, File newFile) {
        File parent = oldFile.getParentFile();
        if (!parent.exists())
            return false;
        if (!oldFile.exists())
            return false;
        // renameTo returns false rather than throwing when the move fails.
        return oldFile.renameTo(newFile);
    }
}
