// Stand-in for the Google Mobile Ads native ad base class, for code that binds ads.
// Written for this project from its callers; it is not that library.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Base of native ads. No instance is ever made in this build.
 */
public abstract class NativeAd {

    /** An image asset of an ad. */
    public abstract static class Image {

        /** The image as a drawable. */
        public abstract Drawable getDrawable();
    }
}
