/*
 * Binds each finished file to a row with its name, size, duration and thumbnail. Taps, long
 * presses and more-button taps go to the click listener by adapter position. The shown list is
 * edited in place by filterItems and removeItem, while allVideos is the full set each search
 * starts from. Selection lives on each VideoModel's selected flag, so selection queries see only
 * the rows now shown. The page's inActionMode decides whether a row tap toggles the check box or
 * goes to the listener.
 */
package com.alrora.videoeditor.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.model.VideoModel;
import com.alrora.videoeditor.music.StudioDetailFragment;
import com.alrora.videoeditor.util.VideoUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The studio's list of finished files. While the page's action mode is open each row has a check
 * box, and a tap checks it. The page's list is shown as it is and filtered in place, so the
 * positions reported index it.
 */
public class VideoListAdapter2 extends RecyclerView.Adapter<VideoListAdapter2.ViewHolder> {

    public interface ItemActionListener {
        void onItemCheckChanged(View view, int position);
    }

    /**
     * Final and held by reference, so filterItems and removeItem change its contents rather than
     * swap it for another list.
     */
    private final List<VideoModel> videos;
    /**
     * Empty until setData supplies the full list that searches and removals work from.
     */
    private List<VideoModel> allVideos = new ArrayList<>();
    private final VideoAdAdapter.OnVideoClickListener clickListener;
    private final StudioDetailFragment page;
    /**
     * When false the more button stays hidden on every row; when true it shows only outside action
     * mode.
     */
    private final boolean showMore;

    public VideoListAdapter2(List<VideoModel> videos, VideoAdAdapter.OnVideoClickListener clickListener,
                             StudioDetailFragment page, boolean showMore, boolean isMergerOrCutter) {
        this.videos = videos;
        this.clickListener = clickListener;
        this.page = page;
        this.showMore = showMore;
    }

    /**
     * The whole list that filterItems searches; the page notifies once it has shown it.
     */
    public void setData(List<VideoModel> data) {
        // Kept by reference, not copied, so removeItem's removals reach the caller's list as well.
        allVideos = data;
    }

    /**
     * Each search starts from allVideos, not from the shown rows, so deleting letters widens the
     * result again. The shown list becomes exactly what VideoUtils.filter returns, and every row
     * is redrawn.
     */
    public void filterItems(String text) {
        List<VideoModel> matches = VideoUtils.filter(allVideos, text);
        // Clear then add, so the list object the page holds stays the same one.
        videos.clear();
        videos.addAll(matches);
        notifyDataSetChanged();
    }

    /**
     * Walks only the shown rows, so files hidden by a search are never returned even if their flag
     * is set.
     */
    public List<VideoModel> getSelectedItems() {
        List<VideoModel> selected = new ArrayList<>();
        for (VideoModel video : videos) {
            if (video.isSelected()) {
                selected.add(video);
            }
        }
        return selected;
    }

    /**
     * Builds the whole selected list just to count it, so each call walks every shown row.
     */
    public int getSelectedCount() {
        return getSelectedItems().size();
    }

    public void selectAll() {
        for (VideoModel video : videos) {
            video.setSelected(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Resets only the shown rows; rows hidden by a search keep their flags, and no notify is sent
     * here.
     */
    public void clearSelection() {
        for (VideoModel video : videos) {
            video.setSelected(false);
        }
    }

    /**
     * Takes the file out of both lists, so it neither stays on screen nor comes back with the next
     * search. No notify is sent here.
     */
    public void removeItem(VideoModel video) {
        videos.remove(video);
        allVideos.remove(video);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoModel video = videos.get(position);
        holder.nameText.setText(video.getName());
        // The duration is VideoModel's millisecond string, parsed to a long for formatting. Size
        // and duration share one line, split by five spaces.
        holder.timeText.setText(VideoUtils.formatSize(video.getSize()) + "     " + VideoUtils.formatDuration(Long.parseLong(video.getDuration())));
        Glide.with(holder.itemView).load(Uri.fromFile(new File(video.getPath()))).into(holder.thumbImage);
        // Read on every bind, so one notifyDataSetChanged after inActionMode changes shows or
        // hides every check box.
        holder.checkBox.setVisibility(page.inActionMode ? View.VISIBLE : View.GONE);
        // Set on every bind because holders are reused; without it a recycled row would keep the
        // previous file's tick.
        holder.checkBox.setChecked(video.isSelected());
        holder.moreButton.setVisibility(showMore && !page.inActionMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final TextView timeText;
        private final ImageView thumbImage;
        private final ImageView moreButton;
        private final CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            timeText = itemView.findViewById(R.id.tv_time);
            thumbImage = itemView.findViewById(R.id.iv_thumb);
            moreButton = itemView.findViewById(R.id.iv_more);
            checkBox = itemView.findViewById(R.id.cb_select);
            // Listeners are set once per holder and read getAdapterPosition at tap time, so they
            // follow the holder as it is rebound to other files.
            itemView.setOnClickListener(this::onItemClick);
            itemView.setOnLongClickListener(view -> clickListener.onItemLongClick(getAdapterPosition()));
            moreButton.setOnClickListener(view -> clickListener.onMoreClick(getAdapterPosition()));
            checkBox.setOnClickListener(this::onCheckChanged);
        }

        /**
         * In action mode a row tap acts as a tap on the box; toggle runs first so onCheckChanged
         * reads the new state.
         */
        private void onItemClick(View view) {
            if (page.inActionMode) {
                checkBox.toggle();
                onCheckChanged(checkBox);
            } else {
                clickListener.onItemClick(getAdapterPosition());
            }
        }

        /**
         * When the position is NO_POSITION the model is left untouched, but the page is still
         * told, with that position.
         */
        private void onCheckChanged(View view) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                videos.get(position).setSelected(checkBox.isChecked());
            }
            page.onItemCheckChanged(checkBox, position);
        }
    }
}
