/*
 * Builds the studio's tab pager and wires the toolbar to the page on screen. Search text goes
 * straight to the current page; a sort choice is saved in Preferences and broadcast to all pages.
 * Pages report back through ItemCountListener, and a report starts the current page's action mode.
 * Switching tabs broadcasts "clear_action_mode", and an "update_delete_video" broadcast makes
 * every page reload in the saved order.
 */
package com.alrora.videoeditor.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.adapter.EditorPagerAdapter;
import com.alrora.videoeditor.util.Preferences;
import com.google.android.material.tabs.TabLayout;

/**
 * The studio: a page of finished files for each tool, opened at the "open_fragment" tab, with a
 * search and a sort order for the pages.
 */
public class ResultFragment extends BaseFragment implements StudioDetailFragment.ItemCountListener {

    /**
     * Tab labels by tab index, set after setupWithViewPager. The pager must have at least this
     * many pages, or getTabAt returns null.
     */
    private static final int[] TAB_TITLES = {R.string.cutter, R.string.speed, R.string.merger, R.string.add_music};
    /**
     * The sort items in the order of the sort indices 0 A-Z, 1 Z-A, 2 date ascending, 3 date
     * descending.
     */
    private static final int[] SORT_ITEMS = {R.id.item_a_z, R.id.item_z_a, R.id.item_date_ascending, R.id.item_date_descending};
    private ViewPager viewPager;
    private View footer;

    public static ResultFragment newInstance(Bundle arguments) {
        ResultFragment fragment = new ResultFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_result;
    }

    /**
     * Replaces BaseFragment's save menu with the studio menu. It runs before initViews, so
     * viewPager is not yet set, but the listeners below read it only when called.
     */
    @Override
    public void setupActionBar() {
        Toolbar toolbar = getToolbar();
        toolbar.setTitle(R.string.studio);
        toolbar.inflateMenu(R.menu.menu_studio);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing more, since every text change has already searched.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Null before the pager has created the shown page; the text is then dropped.
                StudioDetailFragment page = getCurrentPage();
                if (page != null) {
                    page.searchVideos(text);
                }
                return true;
            }
        });
        // Index 3, date descending, when nothing is stored. The stored index must stay within 0 to
        // 3, the bounds of SORT_ITEMS.
        int sortOrder = Preferences.getInstance().get("current_sort_order", Integer.class, 3);
        toolbar.getMenu().findItem(SORT_ITEMS[sortOrder]).setChecked(true);
        toolbar.setOnMenuItemClickListener(this::onSortClick);
    }

    /**
     * Matches the clicked item to its index in SORT_ITEMS; item_date_ascending, for example, gives
     * 2, which is saved and sent. Any other item returns false, so the toolbar handles it.
     */
    private boolean onSortClick(MenuItem item) {
        for (int sortOrder = 0; sortOrder < SORT_ITEMS.length; sortOrder++) {
            if (item.getItemId() == SORT_ITEMS[sortOrder]) {
                item.setChecked(true);
                Preferences.getInstance().put("current_sort_order", sortOrder);
                sendSortOrder(sortOrder);
                return true;
            }
        }
        return false;
    }

    /**
     * Every page listens for the sort order and loads its files again in it.
     */
    private void sendSortOrder(int sortOrder) {
        requireContext().sendBroadcast(new Intent("update_choose_sort_order").putExtra("current_sort_order", sortOrder));
    }

    @Override
    public void initViews() {
        footer = findView(R.id.fl_ad_banner);
        viewPager = (ViewPager) findView(R.id.view_pager);
        viewPager.setAdapter(new EditorPagerAdapter(getChildFragmentManager(), this));
        TabLayout tabLayout = (TabLayout) findView(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            tabLayout.getTabAt(i).setText(TAB_TITLES[i]);
        }
        // Opens on the tab titled cutter when no "open_fragment" is given.
        viewPager.setCurrentItem(getArguments().getInt("open_fragment", 0));
        // Added after setCurrentItem, so opening at a chosen tab sends no clear broadcast.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                requireContext().sendBroadcast(new Intent("clear_action_mode"));
            }
        });
        // Registered once, since initViews runs once per view; onDestroy unregisters it.
        requireContext().registerReceiver(deleteReceiver, new IntentFilter("update_delete_video"));
    }

    /**
     * A page that deleted its checked files has them still in its list: all pages load again.
     */
    private final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resends the stored order, so pages reload without the sort changing.
            sendSortOrder(Preferences.getInstance().get("current_sort_order", Integer.class, 3));
        }
    };

    @Override
    public void onDestroy() {
        try {
            requireContext().unregisterReceiver(deleteReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * A long press on a page opens that page's action mode.
     */
    @Override
    public void onSelectionCountChanged(int count) {
        // count itself is not read; any report while no action mode is open starts one on the
        // current page.
        StudioDetailFragment page = getCurrentPage();
        if (page != null && !page.inActionMode) {
            page.startActionMode();
        }
    }

    /**
     * Works only after initViews has found the footer.
     */
    public void setFooterVisible(boolean visible) {
        footer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The page that the pager shows, found under the tag that the pager adapter gives it.
     */
    private StudioDetailFragment getCurrentPage() {
        // The tag joins the pager's view id and the current index; index 2 ends the tag with ":2".
        return (StudioDetailFragment) getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + viewPager.getCurrentItem());
    }
}
