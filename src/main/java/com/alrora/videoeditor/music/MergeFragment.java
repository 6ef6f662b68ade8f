/*
 * Lists the videos passed in and lets the user reorder them with ItemTouchHelper and
 * SwipeTouchCallback. The adapter's latest order arrives through onListChanged. On save,
 * buildCommand turns that order into one ffmpeg filter graph that fits each picture to one frame,
 * supplies silence for videos without sound and joins them. The output length comes from the
 * "duration_video_merger" argument rather than being summed here.
 */
package com.alrora.videoeditor.music;

import android.os.Bundle;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.adapter.SwipeTouchCallback;
import com.alrora.videoeditor.adapter.VideoListAdapter;
import com.alrora.videoeditor.listener.OnListChangedListener;
import com.alrora.videoeditor.model.VideoModel;
import com.alrora.videoeditor.util.VideoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The "list_video" videos in the order to merge them, changed by dragging a row's handle, saved
 * one after another into BVideoEditor/Merger. Each picture is fitted into one frame size, so
 * videos of different sizes merge too.
 */
public class MergeFragment extends SaveVideoFragment implements VideoListAdapter.OnStartDragListener, OnListChangedListener {

    /**
     * Width and height for ffmpeg's scale and pad filters; every input is fitted into this frame.
     */
    private static final String FRAME = "1280:720";
    private List<VideoModel> videos;
    /**
     * Kept so onStartDrag can begin a drag when the adapter asks.
     */
    private ItemTouchHelper touchHelper;

    public static MergeFragment newInstance(Bundle arguments) {
        MergeFragment fragment = new MergeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_merge;
    }

    @Override
    public void initViews() {
        getToolbar().setTitle(R.string.merger);
        videos = getArguments().getParcelableArrayList("list_video");
        VideoListAdapter adapter = new VideoListAdapter(videos, getContext(), this, this);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        touchHelper = new ItemTouchHelper(new SwipeTouchCallback(adapter));
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Begins the drag at once for the holder the adapter reports.
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public void onListChanged(List<VideoModel> videos) {
        // Replaces the list with the adapter's, so buildCommand follows the order shown.
        this.videos = videos;
    }

    @Override
    protected String getFolder() {
        return "Merger";
    }

    /**
     * One input a video, each picture scaled and padded into FRAME, then the pictures and sounds
     * joined in the order shown. A video without sound gives a silence of its own length.
     */
    @Override
    protected String[] buildCommand(String outputPath) {
        List<String> command = new ArrayList<>();
        StringBuilder filter = new StringBuilder();
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < videos.size(); i++) {
            command.add("-i");
            command.add(videos.get(i).getPath());
            // force_original_aspect_ratio=decrease shrinks the picture to fit inside the frame
            // without stretching. pad centres it by splitting the spare width and height evenly,
            // and setsar=1 gives every part the same pixel shape for concat.
            filter.append("[").append(i).append(":v]scale=").append(FRAME)
                    .append(":force_original_aspect_ratio=decrease,pad=").append(FRAME)
                    .append(":(ow-iw)/2:(oh-ih)/2,setsar=1[v").append(i).append("];");
            // With a=1, concat needs a sound stream for every part, so a video without sound gets
            // one from anullsrc.
            if (VideoUtils.hasAudio(videos.get(i).getPath())) {
                joined.append("[v").append(i).append("][").append(i).append(":a]");
            } else {
                // Milliseconds become seconds: a duration of "4500" gives d=4.5.
                filter.append("anullsrc=d=").append(Long.parseLong(videos.get(i).getDuration()) / 1000.0)
                        .append("[a").append(i).append("];");
                joined.append("[v").append(i).append("][a").append(i).append("]");
            }
        }
        // For two videos where only the first has sound, the graph ends as
        // [v0][0:a][v1][a1]concat=n=2:v=1:a=1[v][a], after the two scale chains and
        // anullsrc=d=…[a1].
        filter.append(joined).append("concat=n=").append(videos.size()).append(":v=1:a=1[v][a]");
        command.add("-filter_complex");
        command.add(filter.toString());
        command.add("-map");
        command.add("[v]");
        command.add("-map");
        command.add("[a]");
        // No codec options are given, so ffmpeg uses its defaults for the .mp4.
        command.add(outputPath);
        return command.toArray(new String[0]);
    }

    @Override
    protected long getOutputDuration() {
        // Set by the screen that opened this one; reordering does not change it.
        return getArguments().getLong("duration_video_merger");
    }
}
