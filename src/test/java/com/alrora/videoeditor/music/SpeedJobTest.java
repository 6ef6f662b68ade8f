/*
 * Drives the speed feature end to end under Robolectric. TestDevice makes real video files with
 * ffmpeg and registers them, openList opens the speed list from MainActivity, and a row click
 * either shows a refusal toast or opens SpeedFragment. save then picks a speed, names the output,
 * runs the started service and returns the file, so its length and streams can be measured. save
 * also stores the service's ffmpeg arguments in lastCommand for later checks. The calls must come
 * in order: openList before any row click, and save only once SpeedFragment is on top.
 */
package com.alrora.videoeditor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.alrora.videoeditor.music.CutterJobTest.top;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.TestDevice;
import com.alrora.videoeditor.activity.MainActivity;
import com.alrora.videoeditor.model.VideoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpeedJobTest {

    @Test
    public void savesASoundingVideoAtTwiceTheSpeedAndRefusesAviAndH263() throws Exception {
        // The third argument descends (3000, 2000, 1000) in the same order as the rows the loop's
        // comment gives, which puts beach at row 0. The last argument true gives beach an audio
        // stream, so a 2x save must keep one.
        String beach = TestDevice.addVideo(TestDevice.makeVideo("beach.mp4", 4, "320x240", true), 3000);
        TestDevice.addVideo(TestDevice.makeVideo("old.avi", 1, "160x120", false), 2000);
        // makeVideo is called here only to learn its folder, so phone.3gp sits beside the other
        // generated files.
        File phone = new File(TestDevice.makeVideo("x.mp4", 1, "160x120", false).getParent(), "phone.3gp");
        // 176x144 is used because the H.263 encoder only accepts a few fixed frame sizes.
        TestDevice.run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=176x144:rate=25", "-c:v", "h263", phone.getPath());
        TestDevice.addVideo(phone, 1000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for all three rows, because the list fills in asynchronously.
        RecyclerView list = openList(activity, 3);
        String refused = activity.getString(R.string.not_support_this_file);
        for (int row = 1; row <= 2; row++) {  // newest first: beach, old.avi, phone.3gp
            // The toast count is taken before the click, so the wait below ends on a new toast.
            // The wait also ends if SpeedFragment opens, so a file that is wrongly accepted fails
            // the assertions instead of hanging.
            int toasts = ShadowToast.shownToastCount();
            list.getChildAt(row).performClick();
            TestDevice.idleUntil(() -> ShadowToast.shownToastCount() > toasts || top(activity) instanceof SpeedFragment);
            // Both old.avi (row 1) and the H.263 phone.3gp (row 2) must be refused with the same
            // text, and the list must stay on top.
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
            assertTrue(top(activity) instanceof EditVideoListFragment);
        }

        list.getChildAt(0).performClick();
        TestDevice.idleUntil(() -> top(activity) instanceof SpeedFragment);
        // SpeedFragment receives the path, the whole VideoModel and a silent flag, which is false
        // here because beach has audio.
        Bundle args = top(activity).getArguments();
        assertEquals(beach, args.getString("path_video"));
        assertEquals(beach, ((VideoModel) args.getParcelable("video_model")).getPath());
        assertFalse(args.getBoolean("extra_is_silent_video"));
        // At speed 2, the 4-second beach should come out at about 2000 ms, give or take 300 ms.
        File fast = save(activity, R.id.rb_speed_2, "fast");
        assertEquals(2000, TestDevice.durationMs(fast), 300);
        assertEquals("video,audio", TestDevice.streams(fast));
    }

    @Test
    public void slowsASilentVideoWithoutAnAudioFilter() throws Exception {
        // quiet.mp4 is 4 seconds long with no audio, so at 0.5 it should come out at about 8000
        // ms.
        TestDevice.addVideo(TestDevice.makeVideo("quiet.mp4", 4, "320x240", false), 1000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openList(activity, 1).getChildAt(0).performClick();
        TestDevice.idleUntil(() -> top(activity) instanceof SpeedFragment);
        assertTrue(top(activity).getArguments().getBoolean("extra_is_silent_video"));

        File slow = save(activity, R.id.rb_speed_0_5, "slow");
        String command = Arrays.toString(lastCommand);
        // The command string doubles as the failure message. A silent source must be cut with -an
        // and get no atempo audio filter.
        assertTrue(command, command.contains("-an") && !command.contains("atempo"));
        assertEquals(8000, TestDevice.durationMs(slow), 300);
        assertEquals("video", TestDevice.streams(slow));
    }

    /**
     * Set by save from the service intent and read by the silent-video test. It is only valid
     * after save has returned.
     */
    private String[] lastCommand;

    /**
     * Taps iv_speed on the home screen and waits until the list fragment is on top and its adapter
     * holds exactly count items, so row indexes are stable.
     */
    private static RecyclerView openList(MainActivity activity, int count) throws Exception {
        activity.findViewById(R.id.iv_speed).performClick();
        TestDevice.idleUntil(() -> top(activity) instanceof EditVideoListFragment);
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        TestDevice.idleUntil(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /** Picks the speed, saves under the name, runs the service and waits for its toast. */
    private File save(MainActivity activity, int speed, String name) throws Exception {
        // speed is the id of a radio button in SpeedFragment's layout, for example
        // R.id.rb_speed_2.
        top(activity).getView().findViewById(speed).performClick();
        Toolbar toolbar = top(activity).getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.item_save, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_name)).setText(name);
        dialog.findViewById(R.id.btn_ok).performClick();
        // The service is run by TestDevice rather than by Robolectric, which is why its command
        // can be read from the intent afterwards.
        Intent intent = TestDevice.runStartedService();
        lastCommand = intent.getStringArrayExtra("extra_command_execute");
        // For name "fast", the wait ends on the create_file text followed by "fast", the toast
        // shown once the file is written.
        String saved = activity.getString(R.string.create_file) + name;
        TestDevice.idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        // The path is fixed by the test, not read from the app: BVideoEditor/Speed/<name>.mp4
        // under external storage.
        return new File(Environment.getExternalStorageDirectory(), "BVideoEditor/Speed/" + name + ".mp4");
    }
}
