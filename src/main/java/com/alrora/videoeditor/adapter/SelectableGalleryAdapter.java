package com.alrora.videoeditor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.listener.OnGalleryFileSelectListener;
import com.alrora.videoeditor.model.VideoModel;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

import org.jetbrains.annotations.NotNull;

/**
 * The right-hand list of the multiselection pair. It uses the same item_gallery rows,
 * VideoViewHolder.bind and delayed-press handling as the left list, and reports the adapter
 * position to OnGalleryFileSelectListener. Its constructor relies on BaseRightAdapter's
 * no-argument constructor.
 */
public class SelectableGalleryAdapter extends BaseRightAdapter<VideoModel> {

    private Context context;
    private OnGalleryFileSelectListener listener;

    public SelectableGalleryAdapter(Context context, OnGalleryFileSelectListener listener) {
        this.context = context;
        this.listener = listener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((VideoViewHolder) holder, position);
    }

    public VideoViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_gallery, parent, false);
        return new VideoViewHolder(view);
    }

    public void bindHolder(@NotNull VideoViewHolder holder, int position) {
        // BaseRightAdapter binds the position first, then the row's views and click listener are
        // set.
        super.onBindViewHolder(holder, position);
        VideoViewHolder.bind(context, holder, getItemAt(position));
        holder.itemView.setOnClickListener(view -> onItemPressed(holder, view));
    }

    private void onItemPressed(VideoViewHolder holder, View view) {
        view.setPressed(true);
        // After 200 ms the pressed state is cleared and the listener is called.
        view.postDelayed(() -> onItemReleased(view, holder), 200);
    }

    private void onItemReleased(View view, VideoViewHolder holder) {
        view.setPressed(false);
        // The position is read when the delay ends. It is logged and then read again for the
        // listener.
        Log.e("xxx", " index  " + holder.getAdapterPosition());
        listener.onGalleryFileSelectListener(holder.getAdapterPosition());
    }

    public void setListener(OnGalleryFileSelectListener listener) {
        this.listener = listener;
    }
}
