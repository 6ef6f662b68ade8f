/*
 * Exercises the studio screen, a ResultFragment holding a ViewPager whose page 0 lists the Cutter
 * folder and page 1 the Speed folder. open puts three generated files on disk, launches
 * MainActivity, taps iv_studio and waits until both pages show their rows. It also sets the
 * activity and studio fields, which every other helper reads, so it must run first. The helpers
 * reach a page's RecyclerView through list, a row's bottom sheet through sheet, the selection
 * action bar through actionBar and tap, and the disk through files. Each check is made against
 * both the rows shown and the files left on disk.
 */
package com.alrora.videoeditor.music;

import static com.alrora.videoeditor.TestDevice.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.TestDevice;
import com.alrora.videoeditor.activity.MainActivity;
import com.alrora.videoeditor.util.VideoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StudioJobTest {

    /**
     * Both fields are null until open runs.
     */
    private MainActivity activity;
    private ResultFragment studio;
    /**
     * put writes Speed files through "../Speed" relative to this folder, and files() lists only
     * this folder.
     */
    private final File cutterFolder = new File(Environment.getExternalStorageDirectory(), "BVideoEditor/Cutter");

    @Test
    public void listsSortsSearchesSharesRenamesAndDeletesFromHome() throws Exception {
        RecyclerView cutter = open();
        // z-a puts beach.mp4 before a.mp4. Page 1 is then checked still to hold only slow.mp4.
        sort(R.id.item_z_a, "[beach.mp4, a.mp4]");
        assertEquals("[slow.mp4]", names(list(1)));
        sort(R.id.item_a_z, "[a.mp4, beach.mp4]");

        // The search item's action view is a SearchView. setQuery with submit false filters as if
        // typed.
        SearchView search = (SearchView) studio.getToolbar().getMenu().findItem(R.id.item_search).getActionView();
        search.setQuery("bea", false);
        idleUntil(() -> names(cutter).equals("[beach.mp4]"));
        // The details dialog's texts are joined into one comparison: "Duration: 00:03" for the
        // 3-second beach, then "Size: " with VideoUtils.formatSize of the real file length.
        Dialog details = sheet(cutter, R.id.btn_detail);
        assertEquals("Duration: 00:03Size: " + VideoUtils.formatSize(new File(cutterFolder, "beach.mp4").length()), ""
                + ((TextView) details.findViewById(R.id.tvDuaration)).getText() + ((TextView) details.findViewById(R.id.tvSize)).getText());
        // Share and open are both expected to hand out this content URI, not a file path.
        String uri = "content://com.alrora.video.muses.edit.provider/external/BVideoEditor/Cutter/beach.mp4";
        sheet(cutter, R.id.btn_share);
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser intent does, so
        // the action and stream are read from the inner one.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + uri, share.getAction() + share.getParcelableExtra(Intent.EXTRA_STREAM));
        sheet(cutter, R.id.btn_open_file);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + uri, view.getAction() + view.getData());

        // Clearing the query brings both rows back in the a-z order set earlier.
        search.setQuery("", false);
        idleUntil(() -> names(cutter).equals("[a.mp4, beach.mp4]"));
        Dialog rename = sheet(cutter, R.id.btn_rename);
        EditText name = rename.findViewById(R.id.edt_name);
        // "beach" clashes with the existing beach.mp4, so a name_file_exist toast is expected. The
        // test then reuses the same dialog's field.
        name.setText("beach");
        rename.findViewById(R.id.btn_ok).performClick();
        assertEquals(activity.getString(R.string.name_file_exist), ShadowToast.getTextOfLatestToast());
        // Row 0 is a.mp4. Renaming it to "b" gives b.mp4, so the .mp4 extension is added by the
        // app, and b.mp4 still sorts before beach.mp4.
        name.setText("b");
        rename.findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> names(cutter).equals("[b.mp4, beach.mp4]"));
        assertEquals("[b.mp4, beach.mp4]", files());

        // After the rename, row 0 is b.mp4, so only beach.mp4 remains on screen and on disk.
        sheet(cutter, R.id.btn_delete);
        confirm();
        idleUntil(() -> names(cutter).equals("[beach.mp4]"));
        assertEquals("[beach.mp4]", files());

        // A plain tap outside selection mode opens VideoPlayerFragment.
        cutter.getChildAt(0).performClick();
        idleUntil(() -> CutterJobTest.top(activity) instanceof VideoPlayerFragment);
    }

    @Test
    public void countsTheCheckedFilesAndDeletesThem() throws Exception {
        RecyclerView cutter = open();
        // A long press starts selection mode but checks nothing, so the title reads "0".
        cutter.getChildAt(0).performLongClick();
        idleUntil(() -> checking(cutter));
        assertEquals("0", actionBar().getTitle());
        cutter.getChildAt(0).performClick();
        cutter.getChildAt(1).performClick();
        assertEquals("2", actionBar().getTitle());
        // Tapping a checked row unchecks it: 2 becomes 1, and the last uncheck at 203 ends
        // selection mode.
        cutter.getChildAt(1).performClick();
        assertEquals("1", actionBar().getTitle());
        cutter.getChildAt(0).performClick();
        idleUntil(() -> !checking(cutter));

        cutter.getChildAt(0).performLongClick();
        // Turning to page 1 must end selection mode on page 0.
        ViewPager pager = studio.getView().findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        idleUntil(() -> !checking(cutter));
        pager.setCurrentItem(0);
        // With a condition that always holds, this call serves only for whatever idling idleUntil
        // does before it checks, letting the page change back settle before the next long press.
        idleUntil(() -> true);
        cutter.getChildAt(0).performLongClick();
        idleUntil(() -> checking(cutter));
        // check_all marks both rows, then delete plus confirm empties both the list and the
        // folder. slow.mp4 in Speed is not part of files().
        tap(R.string.check_all);
        assertEquals("2", actionBar().getTitle());
        tap(R.string.delete);
        confirm();
        idleUntil(() -> names(cutter).equals("[]"));
        assertEquals("[]", files());
    }

    /** Two files in the Cutter folder and one in Speed; opens the studio from home. */
    private RecyclerView open() throws Exception {
        // The lengths 3, 2 and 1 seconds differ. The 3 seconds show up as "00:03" in the details
        // dialog.
        put(new File(cutterFolder, "beach.mp4"), 3);
        put(new File(cutterFolder, "a.mp4"), 2);
        put(new File(cutterFolder, "../Speed/slow.mp4"), 1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.iv_studio).performClick();
        idleUntil(() -> CutterJobTest.top(activity) instanceof ResultFragment);
        studio = (ResultFragment) CutterJobTest.top(activity);
        // Both pages fill in asynchronously, so the wait is for 2 rows on page 0 and 1 row on page
        // 1.
        idleUntil(() -> list(0).getChildCount() == 2 && list(1).getChildCount() == 1);
        return list(0);
    }

    private static void put(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // Files.copy with no options fails if the target already exists, so put relies on the
        // folders starting empty.
        Files.copy(TestDevice.makeVideo(file.getName(), seconds, "160x120", false).toPath(), file.toPath());
        TestDevice.describe(file.getPath());
    }

    private RecyclerView list(int page) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so page 0
        // is found by the tag ending ":0". The page must already have a view.
        return studio.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page)
                .getView().findViewById(R.id.recycle_view);
    }

    private static boolean checking(RecyclerView list) {
        // Selection mode is read from the visibility of row 0's checkbox, so the list must have at
        // least one row.
        return list.getChildAt(0).findViewById(R.id.cb_select).isShown();
    }

    private void sort(int item, String names) throws Exception {
        studio.getToolbar().getMenu().performIdentifierAction(item, 0);
        // The menu action only starts the sort. The wait is for page 0 to show the expected order.
        idleUntil(() -> names(list(0)).equals(names));
    }

    /** Taps a button of the first row's bottom sheet; returns the dialog that follows. */
    private static Dialog sheet(RecyclerView list, int button) {
        // iv_more opens the row's bottom sheet, which is then the latest dialog. The return value
        // is the dialog that the button opened, or the sheet itself if the button opened none.
        list.getChildAt(0).findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Delete asks first. This presses the positive button of the latest AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    /** Taps the action mode's button with the text. */
    private void tap(int text) {
        ArrayList<View> views = new ArrayList<>();
        // The action bar's buttons are found by their text, for example the check_all string. At
        // least one must match, or views.get(0) throws.
        actionBar().findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    private ActionBarContextView actionBar() {
        return activity.findViewById(R.id.action_mode_bar);
    }

    private String files() {
        // Sorted so that the comparison does not depend on the order the file system lists names
        // in.
        String[] names = cutterFolder.list();
        Arrays.sort(names);
        return Arrays.toString(names);
    }

    private static String names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only the rows that have views are read, for example "[a.mp4, beach.mp4]" through
        // List.toString.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names.toString();
    }
}
