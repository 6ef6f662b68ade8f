// Stand-in for the bsoft ad library's "more apps" screen. It shows nothing.
// Written for this project from its callers; it is not that library.
package com.bsoft.core;

import android.util.Log;

import androidx.fragment.app.FragmentManager;

/**
 * Would open the "more apps" screen; this stand-in only logs.
 */
public class MoreAppsDialog {

    private MoreAppsDialog() {
    }

    /** Shows nothing; returns false (no screen was shown). */
    public static boolean show(FragmentManager fragmentManager) {
        Log.d("MoreApps", "No more-apps screen in this build");
        return false;
    }
}
