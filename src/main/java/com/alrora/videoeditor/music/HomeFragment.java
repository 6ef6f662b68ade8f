/*
 * Drives the home menu. Each tile opens another screen through showFragment with navigationFlag,
 * and then asks MainActivity whether to show an ad. Cutter, speed and music open
 * EditVideoListFragment with their function code under the "actrion" key. Merge opens the
 * multi-video picker, studio opens ResultFragment on tab 0, and more apps shows a dialog and an
 * interstitial. A native ad is loaded into its own container when the screen is built.
 */
package com.alrora.videoeditor.music;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.activity.MainActivity;
import com.bsoft.core.InterstitialAdManager;
import com.bsoft.core.MoreAppsDialog;
import com.bsoft.core.NativeAdLoader;

public class HomeFragment extends BaseFragment {
    /**
     * Codes passed as the "actrion" argument to EditVideoListFragment.
     */
    public static final int FUNCTION_CUTTER = 0;
    public static final int FUNCTION_SPEED = 1;
    public static final int FUNCTION_MERGER = 2;
    public static final int FUNCTION_MUSIC = 3;
    public static final int FUNCTION_OTHER = 4;
    private ImageView background;
    private FrameLayout bannerAd;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initViews() {
        // setupClicks must run first because it assigns background, which the ad listener later
        // reads.
        setupClicks();
        loadNativeAd();
    }

    public static HomeFragment newInstance() {
        Bundle bundle = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The background image becomes visible whether the ad loads or fails, so the screen looks the
     * same after either result.
     */
    private void loadNativeAd() {
        NativeAdLoader ad = new NativeAdLoader.Builder(getContext())
                .setContainer((FrameLayout) findView(R.id.fl_ad_native))
                .setLayout(R.layout.layout_ad_native)
                .setAdUnitId(getString(R.string.admod_native_id))
                .build();
        ad.load();
        ad.setListener(new NativeAdLoader.Listener() {
            @Override
            public void onAdLoaded() {
                background.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                background.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Besides wiring the tiles, it looks up the views the rest of the fragment uses.
     */
    private void setupClicks() {
        background = (ImageView) findView(R.id.iv_bg);
        bannerAd = (FrameLayout) findView(R.id.fl_ad_banner);
        findView(R.id.iv_cutter).setOnClickListener(this::onCutterClick);
        findView(R.id.iv_speed).setOnClickListener(this::onSpeedClick);
        findView(R.id.iv_merger).setOnClickListener(this::onMergerClick);
        findView(R.id.iv_add_music).setOnClickListener(this::onMusicClick);
        findView(R.id.iv_studio).setOnClickListener(this::onStudioClick);
        findView(R.id.iv_more_app).setOnClickListener(this::onMoreAppClick);
    }

    private void onCutterClick(View view) {
        openFunction(FUNCTION_CUTTER, true);
    }

    private void onSpeedClick(View view) {
        openFunction(FUNCTION_SPEED, true);
    }

    private void onMergerClick(View view) {
        openVideoSelector();
    }

    private void onMusicClick(View view) {
        openFunction(FUNCTION_MUSIC, true);
    }

    //Open Studio
    private void onStudioClick(View view) {
        openStudio(0, true);
    }

    private void onMoreAppClick(View view) {
        showInterstitialAd();
    }

    //OPEN STUDIO
    private void openStudio(int tab, boolean showAd) {
        Bundle bundle = new Bundle();
        bundle.putInt("open_fragment", tab);
        showFragment(ResultFragment.newInstance(bundle), navigationFlag);
        ((MainActivity) getActivity()).maybeShowAd(showAd);
    }

    /**
     * Only this tile shows the dialog and the interstitial directly, without going through
     * maybeShowAd.
     */
    private void showInterstitialAd() {
        MoreAppsDialog.show(getFragmentManager());
        InterstitialAdManager.show();
    }

    //OPEN THE VIDEO LIST FOR THE CHOSEN EDIT FUNCTION
    private void openFunction(int function, boolean showAd) {
        Bundle bundle = new Bundle();
        bundle.putInt("actrion", function);
        showFragment(EditVideoListFragment.newInstance(bundle), navigationFlag);
        ((MainActivity) getActivity()).maybeShowAd(showAd);
    }

    //OPEN VIDEO SELECTOR => MERGER
    private void openVideoSelector() {
        showFragment(VideoSelectFragment.newInstance(), navigationFlag);
        ((MainActivity) getActivity()).maybeShowAd(true);
    }

}
