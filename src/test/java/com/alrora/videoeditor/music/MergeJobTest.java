/*
 * Tests the merger. The user chooses videos in a two-list picker, reorders them by dragging a
 * handle and saves through the started service. The order is then read from the command's input
 * files. openPicker makes the videos differ in length, size and sound, so the 9 s result proves
 * all three were joined. The audio check shows a track exists even though the first video has
 * none. The second test moves a video to and from the chosen list and adds one through the search
 * screen.
 */
package com.alrora.videoeditor.music;

import static com.alrora.videoeditor.music.CutterJobTest.top;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.TestDevice;
import com.alrora.videoeditor.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MergeJobTest {

    @Test
    public void mergesTheChosenVideosInTheOrderShownWithSilenceForOneWithoutSound() throws Exception {
        // alpine is 2 s and silent at 320x240; beach (3 s) and cave (4 s) have sound at 640x360.
        MainActivity activity = openPicker("alpine", "beach", "cave");
        tap(list(activity, 0), "alpine");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Only one video is chosen, so the toast refuses the merge.
        toolbar.getMenu().performIdentifierAction(R.id.action_select_file, 0);
        assertEquals(activity.getString(R.string.you_need_to_have), ShadowToast.getTextOfLatestToast());
        tap(list(activity, 0), "beach");
        tap(list(activity, 0), "cave");
        toolbar.getMenu().performIdentifierAction(R.id.action_select_file, 0);
        TestDevice.idleUntil(() -> top(activity) instanceof MergeFragment);

        // A finger on the first row's handle drags it below the second row.
        RecyclerView rows = top(activity).getView().findViewById(R.id.recycle_view);
        // idleFor advances the shadow clock, so delayed posts such as layout and animation run.
        // idleUntil only runs what is already due.
        idle(300);
        View handle = rows.getChildAt(0).findViewById(R.id.iv_sort);
        // The handle's centre, computed from its position within its parent.
        float x = handle.getX() + handle.getWidth() / 2f, y = handle.getY() + handle.getHeight() / 2f;
        touch(rows, MotionEvent.ACTION_DOWN, x, y);
        // A small move comes before the long one past the second row's bottom. Each touch then
        // idles 20 ms.
        touch(rows, MotionEvent.ACTION_MOVE, x, y + 5);
        touch(rows, MotionEvent.ACTION_MOVE, x, y + rows.getChildAt(1).getBottom());
        touch(rows, MotionEvent.ACTION_UP, x, y + rows.getChildAt(1).getBottom());

        Toolbar mergeToolbar = top(activity).getView().findViewById(R.id.toolbar);
        mergeToolbar.getMenu().performIdentifierAction(R.id.item_save, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_name)).setText("joined");
        dialog.findViewById(R.id.btn_ok).performClick();
        // The merger reads its command from this extra key, unlike the chooser's "command" extra.
        List<String> command = Arrays.asList(TestDevice.runStartedService().getStringArrayExtra("extra_command_execute"));
        // beach now precedes alpine, which confirms the drag reordered the rows.
        assertEquals("[beach, alpine, cave]", inputs(command).toString());
        String saved = activity.getString(R.string.create_file) + "joined";
        TestDevice.idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        File merged = new File(Environment.getExternalStorageDirectory(), "BVideoEditor/Merger/joined.mp4");
        // 2 + 3 + 4 = 9 s.
        assertEquals(9000, TestDevice.durationMs(merged), 300);
        // The result has audio although alpine has none.
        assertEquals("video,audio", TestDevice.streams(merged));
    }

    @Test
    public void movesVideosBetweenTheListsAndTakesTheSearchPick() throws Exception {
        MainActivity activity = openPicker("alpine", "beach", "cave");
        tap(list(activity, 0), "alpine");
        // Tapping in the chosen list sends the video back, leaving all 3 on the left and none on
        // the right.
        tap(list(activity, 1), "alpine");
        assertEquals(3, list(activity, 0).getAdapter().getItemCount());
        assertEquals(0, list(activity, 1).getAdapter().getItemCount());
        tap(list(activity, 0), "alpine");

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The search screen lists only the 2 videos not yet chosen, because alpine was chosen
        // again.
        toolbar.getMenu().performIdentifierAction(R.id.item_search, 0);
        TestDevice.idleUntil(() -> top(activity) instanceof VideoSelectFragment2);
        RecyclerView found = activity.findViewById(R.id.rv_audio);
        assertEquals(2, found.getAdapter().getItemCount());
        ((SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_search)
                .getActionView()).setQuery("cav", false);
        // Lets the filter apply before counting.
        idle(300);
        assertEquals(1, found.getAdapter().getItemCount());
        // Picking cave returns to the picker, where cave follows alpine in the chosen list.
        found.getChildAt(0).performClick();
        TestDevice.idleUntil(() -> top(activity) instanceof VideoSelectFragment);
        idle(300);
        assertEquals("[alpine, cave]", names(list(activity, 1)).toString());
        assertEquals("[beach]", names(list(activity, 0)).toString());
    }

    /** Puts the videos on the device, the first 2 s with no sound, the next ones a second longer each and with sound, and opens the merger's picker. */
    private static MainActivity openPicker(String... names) throws Exception {
        // For i = 0, 1, 2: lengths 2, 3 and 4 s, dates 0, 1000 and 2000, and sound on all but the
        // first.
        for (int i = 0; i < names.length; i++) {
            TestDevice.addVideo(TestDevice.makeVideo(names[i] + ".mp4", 2 + i, i == 0 ? "320x240" : "640x360", i != 0), 1000 * i);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.iv_merger).performClick();
        TestDevice.idleUntil(() -> top(activity) instanceof VideoSelectFragment);
        idle(300);
        return activity;
    }

    /** The picker's list of all videos (0) or of the chosen ones (1). */
    private static RecyclerView list(MainActivity activity, int side) {
        // The picker's first child holds the two lists, with all videos at index 0 and chosen ones
        // at index 1.
        ViewGroup picker = activity.findViewById(R.id.viewDetailsSelectFolder);
        return (RecyclerView) ((ViewGroup) picker.getChildAt(0)).getChildAt(side);
    }

    private static void tap(RecyclerView list, String name) {
        // The row is found by name among the laid-out children, then given time to update both
        // lists.
        list.getChildAt(names(list).indexOf(name)).performClick();
        idle(300);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Splitting on "-" or "." turns both "beach-123.mp4" and "beach.mp4" into "beach".
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().split("[-.]")[0]);
        }
        return names;
    }

    /** The names of the command's input files, in order. */
    private static List<String> inputs(List<String> command) {
        List<String> inputs = new ArrayList<>();
        for (int i = 0; i < command.size(); i++) {
            if (command.get(i).equals("-i")) {
                // Takes the file name of the argument that follows each "-i", in command order.
                inputs.add(new File(command.get(i + 1)).getName().split("[-.]")[0]);
            }
        }
        return inputs;
    }

    private static void touch(RecyclerView view, int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        // A short idle after each event lets the drag helper react before the next one.
        idle(20);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
