// Stand-in for the Google Mobile Ads native ad container view. It only holds its asset views
// and the ad. Written for this project from its callers; it is not that library.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Layout root of a native ad: remembers which child shows which asset, and the ad shown.
 */
public class UnifiedNativeAdView extends FrameLayout {

    private View headlineView;
    private View callToActionView;
    private View iconView;
    private View starRatingView;
    private View advertiserView;
    /**
     * Only stored here: nothing reads it and no click or impression tracking is set up, unlike the
     * Mobile Ads SDK, where setNativeAd registers the ad with this view.
     */
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() { return headlineView; }

    public void setHeadlineView(View view) { headlineView = view; }

    public View getCallToActionView() { return callToActionView; }

    public void setCallToActionView(View view) { callToActionView = view; }

    public View getIconView() { return iconView; }

    public void setIconView(View view) { iconView = view; }

    public View getStarRatingView() { return starRatingView; }

    public void setStarRatingView(View view) { starRatingView = view; }

    public View getAdvertiserView() { return advertiserView; }

    public void setAdvertiserView(View view) { advertiserView = view; }

    /** Sets the ad these views show. */
    public void setNativeAd(UnifiedNativeAd ad) { nativeAd = ad; }
}
