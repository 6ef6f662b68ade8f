/*
 * Lists MusicModel entries in a RecyclerView. Each row shows the name, the duration formatted by
 * VideoUtils.formatDuration, and a thumbnail that Glide loads from the file at the model's path. A
 * click reports the row's adapter position to OnMusicClickListener. That position indexes into the
 * musics list.
 */
package com.alrora.videoeditor.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.model.MusicModel;
import com.alrora.videoeditor.util.VideoUtils;

import java.io.File;
import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The list reference is stored as given and read directly by getItemCount and bindMusic, so it
     * must not be null.
     */
    private List<MusicModel> musics;
    private OnMusicClickListener listener;

    public interface OnMusicClickListener {
        void onMusicSelected(int position);
    }

    public MusicAdapter(Context context, List<MusicModel> musics, OnMusicClickListener listener) {
        this.context = context;
        this.musics = musics;
        this.listener = listener;
    }

    /**
     * Swaps in a new list and calls notifyDataSetChanged, which rebinds every visible row because
     * no per-item change is computed.
     */
    public void setMusics(List<MusicModel> musics) {
        this.musics = musics;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindMusic((MusicViewHolder) holder, position);
    }

    @NonNull
    public MusicViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context, while the Glide load in bindMusic uses the context
        // given to the constructor.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_music, parent, false);
        return new MusicViewHolder(view);
    }

    public void bindMusic(@NonNull MusicViewHolder holder, int position) {
        MusicModel musicModel = musics.get(position);
        holder.nameText.setText(musicModel.getName());
        holder.durationText.setText(VideoUtils.formatDuration(musicModel.getDuration()));
        // The file path is turned into a file Uri before Glide loads the thumbnail into the row.
        Glide.with(context).load(Uri.fromFile(new File(musicModel.getPath()))).into(holder.thumbImage);
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }


    /**
     * An inner, non-static class, so the click handler can reach the adapter's listener.
     */
    public class MusicViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView durationText;
        private ImageView thumbImage;

        public MusicViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            durationText = itemView.findViewById(R.id.tv_time);
            thumbImage = itemView.findViewById(R.id.iv_thumb);
            // The click listener is attached once, when the holder is created, not on each bind.
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            // The value of getAdapterPosition() at click time is what onMusicSelected receives as its position.
            listener.onMusicSelected(getAdapterPosition());
        }
    }
}
