// Stand-in for the bsoft ad library's interstitial ad. It shows nothing.
// Written for this project from its callers; it is not that library.
package com.bsoft.core;

import android.util.Log;

/**
 * Would show an interstitial ad; this stand-in only logs.
 */
public class InterstitialAdManager {

    private InterstitialAdManager() {
    }

    /** Shows nothing; returns false (no ad was shown). */
    public static boolean show() {
        Log.d("Interstitial", "No interstitial ad in this build");
        return false;
    }
}
