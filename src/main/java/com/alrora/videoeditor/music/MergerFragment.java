/*
 * Hosts the merger screen: newInstance attaches the given arguments, the view is inflated from
 * fragment_merger, and initViews sets nothing up.
 */
package com.alrora.videoeditor.music;

import android.os.Bundle;

import com.alrora.video.muses.edit.R;

public class MergerFragment extends BaseFragment {

    public static MergerFragment newInstance(Bundle arguments) {
        MergerFragment mergerFragment = new MergerFragment();
        mergerFragment.setArguments(arguments);
        return mergerFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_merger;
    }

    @Override
    public void initViews() {
    }
}
