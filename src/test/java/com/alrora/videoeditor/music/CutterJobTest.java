/*
 * Runs the cutter job from its home tile. It covers the video list's default order, its sort menu
 * and its search, then the timeline trim, the name dialog's refusals and the save through the
 * started service. The file also holds top and names, which the other job tests import to find the
 * shown fragment and to read row names without the suffix the device adds.
 */
package com.alrora.videoeditor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.TestDevice;
import com.alrora.videoeditor.activity.MainActivity;
import com.alrora.videoeditor.video.VideoTimelineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CutterJobTest {

    @Test
    public void cutsTheChosenPartIntoTheCutterFolder() throws Exception {
        // beach lasts 5 s and is dated 1000; alpine lasts 3 s and is dated 2000. Newest first
        // therefore gives [alpine, beach].
        TestDevice.addVideo(TestDevice.makeVideo("beach.mp4", 5, "320x240", true), 1000);
        TestDevice.addVideo(TestDevice.makeVideo("alpine.mp4", 3, "320x240", true), 2000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.iv_cutter).performClick();
        TestDevice.idleUntil(() -> top(activity) instanceof EditVideoListFragment);
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        TestDevice.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Cutter", toolbar.getTitle().toString());
        assertEquals("[alpine, beach]", names(list).toString());

        // Date ascending puts the older beach first; A to Z then gives alpine, and Z to A gives
        // beach again.
        toolbar.getMenu().performIdentifierAction(R.id.item_date_ascending, 0);
        TestDevice.idleUntil(() -> names(list).get(0).equals("beach"));
        toolbar.getMenu().performIdentifierAction(R.id.item_a_z, 0);
        TestDevice.idleUntil(() -> names(list).get(0).equals("alpine"));
        toolbar.getMenu().performIdentifierAction(R.id.item_z_a, 0);
        TestDevice.idleUntil(() -> names(list).get(0).equals("beach"));
        TextView time = list.getChildAt(0).findViewById(R.id.tv_time);
        // The time ends with 00:05 because beach lasts 5 s.
        assertTrue(time.getText().toString(), time.getText().toString().endsWith("00:05"));

        ((SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView()).setQuery("bea", false);
        TestDevice.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        list.getChildAt(0).performClick();
        TestDevice.idleUntil(() -> top(activity) instanceof CutterFragment);

        VideoTimelineView timeline = activity.findViewById(R.id.video_timeline);
        // The length comes from the duration that describe gave the shadowed retriever, within
        // ±100 ms.
        assertEquals(5000, timeline.getVideoLength(), 100);
        // On 5 s, the start moves to 0.2 (1 s) and the end to 0.6 (3 s), which gives the 2 s clip
        // checked below.
        TestDevice.drag(timeline, 0f, 0.2f);
        TestDevice.drag(timeline, 1f, 0.6f);
        Toolbar cutterToolbar = top(activity).getView().findViewById(R.id.toolbar);
        cutterToolbar.getMenu().performIdentifierAction(R.id.item_save, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edt_name);

        // An empty name and a name containing "/" are each refused with their own toast, and the
        // dialog stays open.
        name.setText("");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(activity.getString(R.string.name_file_can_not_empty), ShadowToast.getTextOfLatestToast());
        name.setText("a/b");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(activity.getString(R.string.name_file_can_not_contain_character), ShadowToast.getTextOfLatestToast());

        name.setText("clip");
        dialog.findViewById(R.id.btn_ok).performClick();
        // Once the toast appears, the service has written the clip.
        TestDevice.runStartedService();
        File clip = new File(Environment.getExternalStorageDirectory(), "BVideoEditor/Cutter/clip.mp4");
        String saved = activity.getString(R.string.create_file) + "clip";
        TestDevice.idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2000, TestDevice.durationMs(clip), 300);

        // Pressing OK again with the same name, now that clip.mp4 exists, is refused as a
        // duplicate.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(activity.getString(R.string.name_file_exist), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The fragment currently shown in view_container, which is how every test tracks screen
     * changes.
     */
    static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.view_container);
    }

    /**
     * Reads only laid-out children, so it returns the visible rows in screen order.
     */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The device's media store gives each file a name of its own: "beach-123.mp4".
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString().split("-")[0]);
        }
        return names;
    }
}
