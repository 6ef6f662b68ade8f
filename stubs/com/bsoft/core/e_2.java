// Stand-in for the bsoft ad library's native ad loader. It serves no ads: every load fails.
// Written for this project from its callers; it is not that library.
package com.bsoft.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Loads one native ad into a container. With no ad to serve, a load reports failure to the
 * listener, on the main thread, whether the listener is set before or after the load.
 */
public class e_2 {

    /** Error code reported for every load: no ad to show. */
    public static final int ERROR_NO_FILL = 3;

    private static final String TAG = "NativeAdLoader";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private b_2 listener;
    private boolean failurePending;

    private e_2(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Starts a load; it fails, and the failure waits for a listener if none is set yet. */
    public void a() {
        Log.d(TAG, "No ad to load for " + adUnitId);
        failurePending = true;
        deliver();
    }

    /** Sets the listener; a failure that happened before is reported to it now. */
    public void a(b_2 listener) {
        this.listener = listener;
        deliver();
    }

    private void deliver() {
        if (!failurePending || listener == null) return;
        failurePending = false;
        final b_2 target = listener;
        mainHandler.post(() -> target.a(ERROR_NO_FILL));
    }

    /** Hears how a load ended. */
    public interface b_2 {

        /** An ad was loaded and shown (never, here). */
        void a();

        /** The load failed with the given error code. */
        void a(int errorCode);
    }

    /** Builds an e_2. */
    public static class a_2 {

        private final Context context;
        private FrameLayout container;
        private int layoutRes;
        private String adUnitId;

        public a_2(Context context) {
            this.context = context;
        }

        /** The container the ad would be shown in. */
        public a_2 a(FrameLayout container) {
            this.container = container;
            return this;
        }

        /** The layout the ad would be inflated from. */
        public a_2 a(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        /** The ad unit to load from. */
        public a_2 a(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public e_2 a() {
            return new e_2(adUnitId);
        }
    }
}
