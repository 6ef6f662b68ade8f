// Stand-in for the bsoft ad library's native ad cache. It serves no ads.
// Written for this project from its callers; it is not that library.
package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Collections;
import java.util.List;

/**
 * Holds the loaded native ads; this stand-in never loads any.
 */
public class NativeAdManager {

    private static NativeAdManager instance;

    private NativeAdManager() {
    }

    public static synchronized NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    /** The loaded ads: always an empty, read-only list. */
    public List<UnifiedNativeAd> getNativeAds() {
        return Collections.emptyList();
    }
}
