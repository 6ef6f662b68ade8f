/*
 * Holds the views of one item_gallery row and fills them from a VideoModel. Both gallery adapters
 * create it and call its static bind method.
 */
package com.alrora.videoeditor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.model.VideoModel;
import com.alrora.videoeditor.util.VideoUtils;

public class VideoViewHolder extends RecyclerView.ViewHolder {

    TextView nameText;
    ImageView avatarImage;
    TextView sizeText;
    TextView dateText;

    public VideoViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.name);
        avatarImage = itemView.findViewById(R.id.avatar);
        sizeText = itemView.findViewById(R.id.size);
        dateText = itemView.findViewById(R.id.dateCreate);
    }

    /**
     * Static, so the adapters pass in the holder and their own context.
     */
    public static void bind(Context context, VideoViewHolder holder, VideoModel video) {
        holder.nameText.setText(video.getName());
        // Size, formatted path and duration are joined by two spaces. The duration string must
        // parse as a long.
        holder.sizeText.setText(VideoUtils.formatSize(video.getSize()) + "  " + VideoUtils.formatPath(video.getPath()) + "  " + VideoUtils.formatDuration(Long.parseLong(video.getDuration())));
        Glide.with(context).load(video.getPath()).into(holder.avatarImage);
    }
}
