/*
 * Starts the app: sets up the preferences store and shows the main layout. On a first start only,
 * it asks for storage access and adds the home screen. Later screens are opened through
 * BaseFragment's helpers.
 */
package com.alrora.videoeditor.activity;

import android.Manifest;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.music.HomeFragment;
import com.alrora.videoeditor.util.Preferences;
import com.bsoft.core.InterstitialAdManager;

/**
 * The start: the home screen in view_container, where every other screen opens too.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any screen is created, so screens that read Preferences.getInstance() come
        // after it.
        Preferences.init(this);
        setContentView(R.layout.activity_main);
        // A null state means a fresh start. After a recreation the fragment manager restores the
        // home screen and any screens over it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // Request code 0 has no result handler in this class.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.view_container, HomeFragment.newInstance())
                    .commit();
        }
    }

    /**
     * Shows an interstitial ad when asked and one is loaded.
     */
    public void maybeShowAd(boolean show) {
        if (show) {
            InterstitialAdManager.show();
        }
    }
}
