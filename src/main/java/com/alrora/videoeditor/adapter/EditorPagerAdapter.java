/*
 * Builds the four pages of an editor pager. Each page is a StudioDetailFragment created from a
 * Bundle whose "check_studio" string holds a folder path, and each gets the ItemCountListener
 * passed to the constructor. getCount() fixes the number of pages, and getItem() turns a page
 * position into one of those folder paths.
 */
package com.alrora.videoeditor.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alrora.videoeditor.music.StudioDetailFragment;

public class EditorPagerAdapter extends FragmentPagerAdapter {

    private static final String TITLE_CUTTER = "Cutter";
    private static final String TITLE_MERGER = "Merger";
    private static final String TITLE_CONVERTER = "Converter";
    private static final String TITLE_RECORDER = "Recorder";
    /**
     * Only the length is used; it sets the page count to 4, matching cases 0..3 in getItem().
     */
    private String[] titles = new String[]{TITLE_CUTTER, TITLE_MERGER, TITLE_CONVERTER, TITLE_RECORDER};
    /**
     * One listener is shared by every page fragment. It is kept so that getItem() can attach it
     * whenever the pager asks for a page that has not been created yet.
     */
    private StudioDetailFragment.ItemCountListener listener;

    private static final int PAGE_CUTTER = 0;
    private static final int PAGE_SPEED = 1;
    private static final int PAGE_MERGER = 2;
    private static final int PAGE_ADD_MUSIC = 3;


    public EditorPagerAdapter(FragmentManager supportFragmentManager, StudioDetailFragment.ItemCountListener listener) {
        super(supportFragmentManager);
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Maps the position to the "check_studio" folder: 0 is Cutter, 1 is Speed, 2 is Merger and
        // 3 is AddMusic. For example, position 2 gives "/BVideoEditor/Merger".
        switch (position) {
            case PAGE_CUTTER:
                Bundle cutter = new Bundle();
                cutter.putString("check_studio", "/BVideoEditor/Cutter");
                // The selection listener is set right after newInstance and before the fragment is
                // returned, so the pager never receives a page without it.
                fragment = StudioDetailFragment.newInstance(cutter);
                ((StudioDetailFragment) fragment).setSelectionListener(listener);
                break;
            case PAGE_SPEED:
                Bundle speed = new Bundle();
                speed.putString("check_studio", "/BVideoEditor/Speed");
                fragment = StudioDetailFragment.newInstance(speed);
                ((StudioDetailFragment) fragment).setSelectionListener(listener);
                break;
            case PAGE_MERGER:
                Bundle merger = new Bundle();
                merger.putString("check_studio", "/BVideoEditor/Merger");
                fragment = StudioDetailFragment.newInstance(merger);
                ((StudioDetailFragment) fragment).setSelectionListener(listener);
                break;
            case PAGE_ADD_MUSIC:
                Bundle music = new Bundle();
                music.putString("check_studio", "/BVideoEditor/AddMusic");
                fragment = StudioDetailFragment.newInstance(music);
                ((StudioDetailFragment) fragment).setSelectionListener(listener);
                break;
            // Positions outside 0..3 return null. getCount() returning 4 keeps the pager from
            // asking for them.
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
