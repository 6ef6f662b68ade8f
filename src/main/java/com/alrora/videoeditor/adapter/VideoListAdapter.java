/*
 * A reorderable list of VideoModel rows showing name, artist and duration, which works with
 * SwipeTouchCallback through ItemTouchAdapter. Touching a row's sort icon asks OnStartDragListener
 * to start a drag. Moves and dismissals change the videos list in place, pass the whole list to
 * OnListChangedListener, and then notify the RecyclerView. Rows turn light gray while picked up
 * and go transparent again when released.
 */
package com.alrora.videoeditor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.listener.ItemTouchAdapter;
import com.alrora.videoeditor.listener.ItemTouchViewHolder;
import com.alrora.videoeditor.listener.OnListChangedListener;
import com.alrora.videoeditor.model.VideoModel;
import com.alrora.videoeditor.util.VideoUtils;

import java.util.Collections;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter implements ItemTouchAdapter {

    /**
     * The list is the caller's own object. The swaps and removals below change it in place, so the
     * caller's reference sees the new order.
     */
    private  List<VideoModel> videos;
    private Context context;
    private OnListChangedListener listChangedListener;
    private OnStartDragListener startDragListener;

    public interface OnStartDragListener {
        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    public VideoListAdapter(List<VideoModel> videos, Context context, OnStartDragListener startDragListener, OnListChangedListener listChangedListener) {
        this.videos = videos;
        this.context = context;
        this.startDragListener = startDragListener;
        this.listChangedListener = listChangedListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((SortViewHolder) holder, position);
    }

    @NonNull
    public SortViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sort_audio, parent, false);
        return new SortViewHolder(view);
    }

    public void bindHolder(@NonNull SortViewHolder holder, int position) {
        VideoModel video = videos.get(position);
        holder.nameText.setText(video.getName());
        holder.artistText.setText(video.getArtist());
        holder.durationText.setText(VideoUtils.formatDuration(Long.parseLong(video.getDuration())));
        // Only the sort icon starts a drag, which matches the callback turning off long-press
        // drag.
        holder.iconImage.setOnTouchListener((view, event) -> onDragHandleTouch(holder, view, event));
    }

    private boolean onDragHandleTouch(SortViewHolder holder, View view, MotionEvent event) {
        // The drag starts on the first touch of the icon and ignores moves and lifts.
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
            startDragListener.onStartDrag(holder);
        }
        // Returning false leaves the event unconsumed, so the icon's normal touch handling still
        // runs.
        return false;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onItemDismiss(int position) {
        // The list is changed first, so listChangedListener receives it with the item already removed.
        videos.remove(position);
        listChangedListener.onListChanged(videos);
        notifyItemRemoved(position);
    }

    /**
     * Swaps add up to a move. Dragging A down in [A,B,C,D] swaps 0 and 1 to give [B,A,C,D], then 1
     * and 2 to give [B,C,A,D].
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Each call swaps just these two positions, and listChangedListener gets the whole list
        // after every swap.
        Collections.swap(videos, fromPosition, toPosition);
        listChangedListener.onListChanged(videos);
        notifyItemMoved(fromPosition, toPosition);
        // Returning true tells ItemTouchHelper the move was accepted.
        return true;
    }

    /**
     * Implements ItemTouchViewHolder, so SwipeTouchCallback can highlight the row while it is
     * selected and reset it in clearView.
     */
    public class SortViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        private TextView nameText;
        private TextView artistText;
        private TextView durationText;
        private ImageView iconImage;

        public SortViewHolder(View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.iv_sort);
            nameText = itemView.findViewById(R.id.name_song);
            artistText = itemView.findViewById(R.id.name_artist);
            durationText = itemView.findViewById(R.id.duration);
        }

        @Override
        public void onItemSelected() {
            // Set from SwipeTouchCallback.onSelectedChanged. onItemClear undoes it when clearView
            // runs.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
