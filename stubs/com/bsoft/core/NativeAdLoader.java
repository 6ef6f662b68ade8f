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
public class NativeAdLoader {

    /** Error code reported for every load: no ad to show. */
    public static final int ERROR_NO_FILL = 3;

    private static final String TAG = "NativeAdLoader";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private Listener listener;
    private boolean failurePending;

    private NativeAdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Starts a load; it fails, and the failure waits for a listener if none is set yet. */
    public void load() {
        Log.d(TAG, "No ad to load for " + adUnitId);
        failurePending = true;
        deliver();
    }

    /** Sets the listener; a failure that happened before is reported to it now. */
    public void setListener(Listener listener) {
        this.listener = listener;
        deliver();
    }

    private void deliver() {
        if (!failurePending || listener == null) return;
        failurePending = false;
        final Listener target = listener;
        mainHandler.post(() -> target.onAdFailedToLoad(ERROR_NO_FILL));
    }

    /** Hears how a load ended. */
    public interface Listener {

        /** An ad was loaded and shown (never, here). */
        void onAdLoaded();

        /** The load failed with the given error code. */
        void onAdFailedToLoad(int errorCode);
    }

    /** Builds a NativeAdLoader. */
    public static class Builder {

        private final Context context;
        private FrameLayout container;
        private int layoutRes;
        private String adUnitId;

        public Builder(Context context) {
            this.context = context;
        }

        /** The container the ad would be shown in. */
        public Builder setContainer(FrameLayout container) {
            this.container = container;
            return this;
        }

        /** The layout the ad would be inflated from. */
        public Builder setLayout(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        /** The ad unit to load from. */
        public Builder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(adUnitId);
        }
    }
}
