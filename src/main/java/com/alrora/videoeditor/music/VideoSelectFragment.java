/*
 * Lets the user pick several videos to merge, using a two-pane multi-select widget. The left
 * adapter holds every video found on the device and the right adapter holds the chosen ones, with
 * taps in either list moving an item through the selector. Confirming requires at least two
 * videos, then passes them and their summed duration to MergeFragment. Search opens
 * VideoSelectFragment2 with the videos not yet chosen. A broadcast with the action
 * "update_choose_video" moves a video, matched by path, from the left list to the chosen list.
 */
package com.alrora.videoeditor.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.adapter.GalleryAdapter;
import com.alrora.videoeditor.adapter.SelectableGalleryAdapter;
import com.alrora.videoeditor.model.VideoModel;
import com.alrora.videoeditor.util.VideoUtils;
import com.yalantis.multiselection.lib.MultiSelect;
import com.yalantis.multiselection.lib.MultiSelectBuilder;

import java.util.ArrayList;
import java.util.List;

public class VideoSelectFragment extends BaseFragment {
    /**
     * Only refreshed from the selector on confirm or search, so it can lag behind the widget
     * between those events.
     */
    private List<VideoModel> selectedVideos = new ArrayList<>();
    /**
     * Holds the device videos loaded once in setupList.
     */
    private List<VideoModel> allVideos = new ArrayList<>();
    private SelectableGalleryAdapter selectedAdapter;
    private GalleryAdapter videoAdapter;
    private MultiSelect<VideoModel> selector;
    private View selectFolderView;
    private TextView noVideoText;

    public static VideoSelectFragment newInstance() {
        Bundle bundle = new Bundle();
        VideoSelectFragment fragment = new VideoSelectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_details_select_folder;
    }

    @Override
    public void setupActionBar() {
        super.setupActionBar();
        getToolbar().setTitle(getString(R.string.select_file));
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(R.menu.menu_details_gallery_folder);
        // The menu is cleared before inflating so items left by a previous screen do not stack.
        getToolbar().setOnMenuItemClickListener(item -> onMenuItemClick(item));

    }

    private boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_file:
                syncSelection();
                // Fewer than two selected videos only shows a toast and keeps the screen open.
                if (selectedVideos.size() < 2) {
                    Toast.makeText(getContext(), getString(R.string.you_need_to_have), Toast.LENGTH_SHORT).show();
                } else {
                    // Sums the duration strings as longs: "1500" and "2500" give 4000. A
                    // non-numeric string makes parseLong throw.
                    long durationTotal = 0;
                    for (VideoModel v : selectedVideos) {
                        durationTotal = durationTotal + Long.parseLong(v.getDuration());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("list_video", (ArrayList<? extends Parcelable>) selectedVideos);
                    bundle.putLong("duration_video_merger", durationTotal);
                    // Merge is added on top, so this screen and its selection stay underneath.
                    addFragment(MergeFragment.newInstance(bundle), navigationFlag);
                }
                break;
            case R.id.item_search:
                // Reloads the full list rather than reusing allVideos, so search sees the current
                // device contents.
                List<VideoModel> listSearch = VideoUtils.getVideos(getContext(), 0, null, true, true);
                // selectedVideos is updated here only when something is selected. Otherwise it
                // keeps its earlier value.
                if (selector.getSelectedItems().size() > 0) {
                    selectedVideos = selector.getSelectedItems();
                    for (VideoModel v : selectedVideos) {
                        for (VideoModel v2 : listSearch) {
                            if (v.getPath().equals(v2.getPath())) {
                                // The break after remove ends the inner for-each at once, which
                                // avoids ConcurrentModificationException, and removes at most one
                                // match per selected path.
                                listSearch.remove(v2);
                                break;
                            }
                        }
                    }
                }
                Bundle bundle2 = new Bundle();
                bundle2.putParcelableArrayList("list_video", (ArrayList<? extends Parcelable>) listSearch);
                // Search replaces this screen, so its selector state does not remain on the back
                // stack.
                replaceFragment(VideoSelectFragment2.newInstance(bundle2), navigationFlag);
                break;
        }
        return true;
    }

    /**
     * Copies the selector's current choice into selectedVideos, and always returns false.
     */
    public boolean syncSelection() {
        selectedVideos = selector.getSelectedItems();
        return false;
    }

    private void setupList(MultiSelectBuilder<VideoModel> builder) {
        // The selected adapter starts empty, and items reach it only through the selector or the
        // broadcast.
        allVideos = VideoUtils.getVideos(getContext(), 0, null, true, true);
        videoAdapter = new GalleryAdapter(getContext(), position -> selectAt(position));
        selectedAdapter = new SelectableGalleryAdapter(getContext(), position -> deselectAt(position));
        videoAdapter.addAll(allVideos);
        builder.withLeftAdapter(videoAdapter).withRightAdapter(selectedAdapter);
        // An empty device list shows the no-video text and hides the selector pane.
        if (allVideos.size() == 0) {
            noVideoText.setVisibility(View.VISIBLE);
            selectFolderView.setVisibility(View.GONE);
        } else {
            noVideoText.setVisibility(View.GONE);
            selectFolderView.setVisibility(View.VISIBLE);
        }
    }


    private void selectAt(int position) {
        selector.select(position);
    }

    private void deselectAt(int position) {
        selector.deselect(position);
    }


    @Override
    public void initViews() {
        noVideoText = (TextView) findView(R.id.tv_no_audio);
        selectFolderView = findView(R.id.viewDetailsSelectFolder);
        // Building the selector is split: setupList attaches both adapters to the builder, and
        // build comes after that, so the adapters exist before the widget does.
        MultiSelectBuilder<VideoModel> builder = new MultiSelectBuilder<>(VideoModel.class)
                .withContext(getActivity())
                .mountOn((ViewGroup) findView(R.id.viewDetailsSelectFolder))
                .withSidebarWidth(62.0f);
        setupList(builder);
        selector = builder.build();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_choose_video");
        // Registered in initViews and unregistered in onDestroy, so broadcasts are handled for the
        // fragment's whole life.
        requireContext().registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // requireContext throws IllegalStateException once the fragment is detached, and that case
        // is only logged.
        try {
            requireContext().unregisterReceiver(updateReceiver);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Initialised as a field, so the same instance is used both to register and to unregister.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an intent or an action are ignored.
            if (intent == null || intent.getAction() == null) return;
            String action = intent.getAction();
            switch (action) {
                case "update_choose_video":
                    Bundle bundle2 = intent.getExtras();
                    String model = bundle2.getString("model");
                    // Compares the "model" extra against each left item's path. A match is removed
                    // from the left adapter and added to the selected adapter, with false passed
                    // to add.
                    for (int i = 0; i < videoAdapter.getItems().size(); i++) {
                        if (videoAdapter.getItems().get(i).getPath().equals(model)) {
                            VideoModel v = videoAdapter.getItemAt(i);
                            videoAdapter.removeItemAt(i);
                            selectedAdapter.add(v, false);
                        }

                    }
                    break;

            }

        }
    };

}
