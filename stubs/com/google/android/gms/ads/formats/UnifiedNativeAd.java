// Stand-in for the Google Mobile Ads unified native ad, for code that binds ads.
// Written for this project from its callers; it is not that library.
package com.google.android.gms.ads.formats;

/**
 * The assets of one native ad. No instance is ever made in this build.
 */
public abstract class UnifiedNativeAd extends NativeAd {

    /** The headline. */
    public abstract String getHeadline();

    /** The call-to-action text. */
    public abstract String getCallToAction();

    /** The icon, or null. */
    public abstract NativeAd.Image getIcon();

    /** The star rating, or null. */
    public abstract Double getStarRating();

    /** The advertiser name, or null. */
    public abstract String getAdvertiser();
}
