/*
 * Shows a video list passed in the "list_video" argument, lets the user narrow it with a search
 * box that opens expanded, and reports the tapped video back. initViews copies the list and
 * inflates the toolbar menu. Each query change replaces filteredVideos with a filtered result from
 * videos and gives it to the adapter. A tap sends an "update_choose_video" broadcast carrying the
 * video's path as "model" and pops the back stack.
 */
package com.alrora.videoeditor.music;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.adapter.VideoAdAdapter;
import com.alrora.videoeditor.util.VideoUtils;
import com.alrora.videoeditor.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

public class VideoSelectFragment2 extends BaseFragment implements VideoAdAdapter.OnVideoClickListener {

    private RecyclerView recyclerView;
    private VideoAdAdapter adapter;
    private List<VideoModel> videos = new ArrayList<>();
    /**
     * Empty until the first search; onItemClick takes positions from it once it holds matches.
     */
    private List<VideoModel> filteredVideos = new ArrayList<>();
    private SearchView searchView;

    public static VideoSelectFragment2 newInstance(Bundle arguments) {
        VideoSelectFragment2 videoSelectFragment2 = new VideoSelectFragment2();
        videoSelectFragment2.setArguments(arguments);
        return videoSelectFragment2;
    }

    @Override
    public void initViews() {
        videos.clear();
        // The argument must be present, since addAll throws on a null list.
        videos.addAll(getArguments().getParcelableArrayList("list_video"));
        adapter = new VideoAdAdapter(videos, this, getContext(), false);

        recyclerView = (RecyclerView) findView(R.id.rv_audio);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.setTitle(R.string.select_file);
        toolbar.getMenu().clear();
        // The menu is cleared before inflating so the search item is not added twice.
        toolbar.inflateMenu(R.menu.menu_search);
        setupSearch(toolbar);
    }

    private void closeSearch() {
        if (searchView != null) {
            searchView.clearFocus();
        }
        getFragmentManager().popBackStack();
    }

    private void setupSearch(Toolbar toolbar) {
        searchView = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // setIconified(false) opens the search field at once instead of showing only the icon.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                filterVideos(s);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });
    }

    private void filterVideos(String s) {
        // Filtering starts from the full videos list each time, so deleting characters widens the
        // result again.
        filteredVideos = VideoUtils.filter(videos, s);
        adapter.setVideos(filteredVideos);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void onItemClick(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Before any search, or when the filter matched nothing, filteredVideos is empty and the
        // position indexes videos; otherwise it indexes the filtered rows. For example, after a
        // search leaves 2 of 10 videos, position 1 is the second match, not the second video
        // overall.
        VideoModel videoModel = filteredVideos.size() == 0 ? videos.get(position) : filteredVideos.get(position);

        if (searchView != null) {
            searchView.clearFocus();
        }
        // Only the path travels in the broadcast, under the "model" key; receivers pick it up by
        // the "update_choose_video" action.
        getContext().sendBroadcast(new Intent("update_choose_video").putExtra("model", videoModel.getPath()));
        // Popping the back stack returns to the screen that opened this list.
        getFragmentManager().popBackStack();
    }


    @Override
    public void onMoreClick(int position) {

    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Focus is cleared before the view goes away, so the search field does not keep input
        // focus.
        if (searchView != null) {
            searchView.clearFocus();
        }
        super.onDestroy();
    }

}
