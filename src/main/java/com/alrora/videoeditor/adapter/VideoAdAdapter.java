/*
 * Lists VideoModel rows. Every position where position % 7 == 1 becomes an ad-type row that uses
 * item_video_ad and, when native ads are available, shows one. Ad rows are still
 * VideoItemViewHolders and also bind the video at the same position. As a result, positions index
 * straight into videos and the item count equals videos.size(). Row clicks, long clicks and the
 * more button report the adapter position to OnVideoClickListener.
 */
package com.alrora.videoeditor.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bsoft.core.NativeAdManager;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.model.VideoModel;
import com.alrora.videoeditor.util.VideoUtils;

import java.io.File;
import java.util.List;

public class VideoAdAdapter extends RecyclerView.Adapter {

    private List <VideoModel> videos;
    /**
     * The ad list is read once in the constructor from the NativeAdManager singleton. setVideos
     * does not read it again.
     */
    private List <UnifiedNativeAd> nativeAds;
    private OnVideoClickListener listener;
    private Context context;
    /**
     * When false, each row's more button is hidden on bind.
     */
    private boolean showMore;
    private static final int VIEW_TYPE_VIDEO = 0;
    private static final int VIEW_TYPE_AD = 1;

    public interface OnVideoClickListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);

        void onMoreClick(int position);
    }

    public VideoAdAdapter(List<VideoModel> videos, OnVideoClickListener listener, Context context, boolean showMore) {
        this.videos = videos;
        this.listener = listener;
        this.context = context;
        this.showMore = showMore;
        nativeAds = NativeAdManager.getInstance().getNativeAds();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Positions 1, 8, 15 and so on are ad rows. Positions 0 and 2 through 7 are video rows.
        if (position % 7 != 1) {
            type = VIEW_TYPE_VIDEO;
        } else {
            type = VIEW_TYPE_AD;
        }
        return type;
    }

    /**
     * Replaces the list and rebinds everything. The ad positions follow the same rule for the new
     * list.
     */
    public void setVideos(List<VideoModel> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast works for both view types because AdViewHolder extends VideoItemViewHolder.
        bindHolder((VideoItemViewHolder) holder, position);
    }

    @NonNull
    public VideoItemViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AD) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_video_ad, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_video, parent, false);
            return new VideoItemViewHolder(view);
        }
    }

    public void bindHolder(@NonNull VideoItemViewHolder holder, int position) {
        // Ads are picked by position modulo the ad count. For example, with 3 ads, position 8 gets
        // ad 8 % 3 = 2. When the ad list is empty, an ad row gets only the video fields.
        if (getItemViewType(position) == VIEW_TYPE_AD && !nativeAds.isEmpty()) {
            bindNativeAd(nativeAds.get(position % nativeAds.size()), ((AdViewHolder) holder).adView);
        }
        // Runs for ad rows too. item_video_ad must therefore contain the same tv_name, tv_time,
        // iv_thumb and iv_more views, because VideoItemViewHolder's constructor looks them up and
        // attaches a click listener to iv_more.
        VideoModel video = videos.get(position);
        holder.nameText.setText(new File(video.getPath()).getName());
        // Size and duration are joined by five spaces. The duration is a string parsed with
        // Long.parseLong, so text that is not a number throws NumberFormatException.
        holder.durationText.setText(VideoUtils.formatSize(video.getSize()) + "     " + VideoUtils.formatDuration(Long.parseLong(video.getDuration())));
        Glide.with(context).load(Uri.fromFile(new File(video.getPath()))).into(holder.thumbImage);
        // Visibility is set in both branches, so a recycled row never keeps the setting of another
        // position.
        if (showMore) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class VideoItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView durationText;
        private ImageView thumbImage;
        private CheckBox checkBox;
        private ImageView moreButton;

        /**
         * Both layouts go through this constructor, so each view type finds its views and wires
         * its click handlers here.
         */
        public VideoItemViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            durationText = itemView.findViewById(R.id.tv_time);
            thumbImage = itemView.findViewById(R.id.iv_thumb);
            moreButton = itemView.findViewById(R.id.iv_more);

            // Listeners are attached once per holder; each reports the value of getAdapterPosition() at
            // click time.
            itemView.setOnClickListener(this::onItemClick);
            itemView.setOnLongClickListener(this::onItemLongClick);
            moreButton.setOnClickListener(this::onMoreClick);
        }

        private void onMoreClick(View view) {
            listener.onMoreClick(getAdapterPosition());
        }

        private boolean onItemLongClick(View view) {
            return listener.onItemLongClick(getAdapterPosition());
        }

        private void onItemClick(View view) {
            listener.onItemClick(getAdapterPosition());
        }
    }

    /**
     * Adds only the UnifiedNativeAdView. Every other view comes from VideoItemViewHolder.
     */
    class AdViewHolder extends VideoItemViewHolder {

        UnifiedNativeAdView adView;

        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);

        }
    }


    /**
     * Registers each asset view with the UnifiedNativeAdView, fills the views from the ad, and
     * registers the ad last with setNativeAd so it is tied to views that are already filled.
     */
    private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {


        // Shows the ad view, since it is only filled when an ad exists for the row.
        adView.setVisibility(View.VISIBLE);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Without an icon, the image is cleared but the icon view's visibility is left as it was.
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageBitmap(null);
        }

        // Some assets are not guaranteed to be in every UnifiedNativeAd.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            // The advertiser is shown only when there is no star rating. With a rating, its view
            // is hidden, so a recycled view does not show the previous ad's advertiser.
            if (nativeAd.getAdvertiser() == null) adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        }

        // Must come after all assets are set, because it binds the ad to the registered views.
        adView.setNativeAd(nativeAd);
    }
}
