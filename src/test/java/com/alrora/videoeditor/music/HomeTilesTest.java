/*
 * Checks the home screen's six tiles. It confirms their labels and that each of the first four
 * opens its screen, with Back returning home. It also checks that Studio shows one tab per job,
 * and that More apps leaves the home fragment in place.
 */
package com.alrora.videoeditor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.TestDevice;
import com.alrora.videoeditor.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTilesTest {

    @Test
    public void startsOnTheHomeScreenAndEachTileOpensItsScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the home layout is attached before reading it.
        TestDevice.idleUntil(() -> activity.findViewById(R.id.iv_bg) != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_bg).getVisibility());
        int[] tiles = {R.id.iv_cutter, R.id.iv_speed, R.id.iv_merger, R.id.iv_add_music, R.id.iv_studio, R.id.iv_more_app};
        String[] words = {"Cutter", "Speed", "Merger", "Add music", "Studio", "More apps"};
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(words[i], ((TextView) activity.findViewById(tiles[i])).getText().toString());
        }

        // null marks Merger, which opens the picker VideoSelectFragment instead of a titled video
        // list.
        String[] listTitles = {"Cutter", "Speed", null, "Add music"};
        for (int i = 0; i < 4; i++) {
            activity.findViewById(tiles[i]).performClick();
            // Waits until the home fragment has been replaced by the tile's screen.
            TestDevice.idleUntil(() -> !(top(activity) instanceof HomeFragment));
            if (listTitles[i] == null) {
                assertTrue(top(activity) instanceof VideoSelectFragment);
            } else {
                assertTrue(top(activity) instanceof EditVideoListFragment);
                Toolbar toolbar = top(activity).getView().findViewById(R.id.toolbar);
                assertEquals(listTitles[i], toolbar.getTitle().toString());
            }
            // Back must return to home before the next tile can be clicked.
            activity.onBackPressed();
            TestDevice.idleUntil(() -> top(activity) instanceof HomeFragment);
        }

        activity.findViewById(R.id.iv_studio).performClick();
        TestDevice.idleUntil(() -> top(activity) instanceof ResultFragment);
        TabLayout tabs = top(activity).getView().findViewById(R.id.tab_layout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append(';');
        }
        assertEquals("Cutter;Speed;Merger;Add music;", titles.toString());
        activity.onBackPressed();
        TestDevice.idleUntil(() -> top(activity) instanceof HomeFragment);

        activity.findViewById(R.id.iv_more_app).performClick();
        // After one looper pass, the check below confirms home is still on top.
        TestDevice.idleUntil(() -> true);
        assertTrue(top(activity) instanceof HomeFragment);
    }

    private static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.view_container);
    }
}
