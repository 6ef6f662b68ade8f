/*
 * Shows VideoModel items in the left list of a multiselection pair. Each row is an item_gallery
 * layout, filled in by VideoViewHolder.bind. A tap first shows the row as pressed. After 200 ms it
 * clears the pressed state and passes the row's adapter position to the
 * OnGalleryFileSelectListener.
 */
package com.alrora.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.listener.OnGalleryFileSelectListener;
import com.alrora.videoeditor.model.VideoModel;
import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;

public class GalleryAdapter extends BaseLeftAdapter<VideoModel> {

    private Context context;
    private OnGalleryFileSelectListener listener;

    public GalleryAdapter(Context context, OnGalleryFileSelectListener listener) {
        // The VideoModel class is handed to BaseLeftAdapter along with the items it manages.
        super(VideoModel.class);
        this.context = context;
        this.listener = listener;

    }

    /**
     * Creation and binding go through createHolder and bindHolder, which work with
     * VideoViewHolder. The cast in onBindViewHolder relies on every holder having come from
     * createHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((VideoViewHolder) holder, position);
    }

    public VideoViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_gallery, parent, false);
        return new VideoViewHolder(view);
    }

    public void bindHolder(@NonNull VideoViewHolder holder, int position) {
        // BaseLeftAdapter runs its own binding for the position before this row's fields and click
        // listener are set.
        super.onBindViewHolder(holder, position);
        VideoViewHolder.bind(context, holder, getItemAt(position));
        // The click listener is set again on every bind because holders are recycled between
        // positions.
        holder.itemView.setOnClickListener(view -> onItemPressed(holder, view));
    }

    private void onItemPressed(VideoViewHolder holder, View view) {
        view.setPressed(true);
        // The 200 ms delay keeps the pressed state visible before the selection is reported.
        view.postDelayed(() -> onItemReleased(view, holder), 200);
    }

    private void onItemReleased(View view, VideoViewHolder holder) {
        view.setPressed(false);
        // holder.getAdapterPosition() is read when the delay ends, not at bind time, so it reflects the holder's
        // state 200 ms after the tap.
        listener.onGalleryFileSelectListener(holder.getAdapterPosition());
    }

    /**
     * Replaces the listener, and taps released from then on go to the new one.
     */
    public void setListener(OnGalleryFileSelectListener listener) {
        this.listener = listener;
    }
}
