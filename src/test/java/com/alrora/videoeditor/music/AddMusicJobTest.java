/*
 * Drives the add-music job end to end. The user picks a video from the list, chooses a song and a
 * range in the chooser, and saves under a name. The test then runs the started service and checks
 * the written file with ffprobe and ffmpeg. The first test repeats this on a video with no audio
 * stream and on one whose audio is silence, so adding a new track and mixing into an existing one
 * are both checked. The second test exercises only the chooser: refusals, previous and next
 * stepping, searching, and the exact ffmpeg command it broadcasts.
 */
package com.alrora.videoeditor.music;

import static com.alrora.videoeditor.music.CutterJobTest.top;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.TestDevice;
import com.alrora.videoeditor.activity.MainActivity;
import com.alrora.videoeditor.common.StorageUtil;
import com.alrora.videoeditor.view.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddMusicJobTest {

    @Test
    public void putsThePartOfTheSongOnSilentAndSoundedVideos() throws Exception {
        // This video is dated 2000, later than quiet.mp4, so the newest-first list shows it as row
        // 0, which the first addMusic call relies on.
        TestDevice.addVideo(TestDevice.makeVideo("silent.mp4", 4, "320x240", false), 2000);
        // Its sound is silence: what is heard in the result is the music mixed in.
        File quiet = new File(Files.createTempDirectory("media").toFile(), "quiet.mp4");
        // anullsrc never ends, so -t 4 bounds the file at 4 s to match the picture. -g 25 again
        // gives one key frame per second.
        TestDevice.run("ffmpeg", "-f", "lavfi", "-i", "testsrc=duration=4:size=320x240:rate=25",
                "-f", "lavfi", "-i", "anullsrc", "-t", "4", "-g", "25", quiet.getPath());
        TestDevice.addVideo(quiet, 1000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.iv_add_music).performClick();
        TestDevice.idleUntil(() -> top(activity) instanceof EditVideoListFragment);
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        // Waits until both videos are listed before the song is added.
        TestDevice.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // Added after the list is read: the media store fake gives songs to a video query too.
        TestDevice.addSong(TestDevice.makeTone("tone.mp3", 6));

        addMusic(activity, list, 0, "silent");
        // Returns to the video list after the first save. addMusic then waits for the list again
        // before tapping row 1.
        activity.getSupportFragmentManager().popBackStack();
        addMusic(activity, list, 1, "mixed");
    }

    private static void addMusic(MainActivity activity, RecyclerView list, int row, String name) throws Exception {
        // The requested row must be laid out as a child before it can be clicked.
        TestDevice.idleUntil(() -> top(activity) instanceof EditVideoListFragment && list.getChildCount() > row);
        list.getChildAt(row).performClick();
        TestDevice.idleUntil(() -> top(activity) instanceof AddMusicFragment);
        AddMusicFragment screen = (AddMusicFragment) top(activity);
        screen.getToolbar().getMenu().performIdentifierAction(R.id.item_save, 0);
        // Saving before any music is chosen only shows a toast and starts no job.
        assertEquals(activity.getString(R.string.you_not_add_music), ShadowToast.getTextOfLatestToast());

        screen.findView(R.id.btn_add_music).performClick();
        TestDevice.idleUntil(() -> top(activity) instanceof MusicChooserFragment);
        MusicChooserFragment chooser = (MusicChooserFragment) top(activity);
        RecyclerView songs = (RecyclerView) chooser.findView(R.id.rvMusicList);
        // Only one song was added, yet the chooser shows three rows here. The test relies on the
        // tone being the last of them.
        TestDevice.idleUntil(() -> songs.getChildCount() == 3);
        songs.getChildAt(2).performClick();
        // On the 6 s tone, 1/6 and 4/6 select 1 s to 4 s. The 3 s cut is checked just below,
        // within ±300 ms.
        chooseRange(chooser, 1 / 6f, 4 / 6f);
        chooser.getToolbar().getMenu().performIdentifierAction(R.id.item_done, 0);
        TextView music = (TextView) screen.findView(R.id.tv_music_name);
        // The screen names the music temp1.mp3 only once the cut has run and Done has returned to
        // it.
        TestDevice.idleUntil(() -> top(activity) == screen && music.getText().toString().equals("temp1.mp3"));
        assertEquals(3000, TestDevice.durationMs(new File(StorageUtil.audioDir, "temp1.mp3")), 300);

        screen.getToolbar().getMenu().performIdentifierAction(R.id.item_save, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_name)).setText(name);
        dialog.findViewById(R.id.btn_ok).performClick();
        // Saving only starts the service; running it here is what performs the conversion.
        TestDevice.runStartedService();
        String saved = activity.getString(R.string.create_file) + name;
        // The create_file text followed by the name is the toast that marks the job as finished.
        TestDevice.idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        File file = new File(Environment.getExternalStorageDirectory(), "BVideoEditor/AddMusic/" + name + ".mp4");
        assertEquals("video,audio", TestDevice.streams(file));
        // The result lasts as long as the 4 s video, not as long as the 3 s music.
        assertEquals(4000, TestDevice.durationMs(file), 300);
        // volumedetect reports mean_volume in ffmpeg's log, which run returns. "-f null -"
        // discards the encoded output.
        String volume = TestDevice.run("ffmpeg", "-i", file.getPath(), "-af", "volumedetect", "-f", "null", "-");
        // The regex keeps only the number after "mean_volume:". Above -50 dB, the track cannot be
        // pure silence, so quiet.mp4 passes only if the tone was mixed in.
        assertTrue(volume, Double.parseDouble(volume.replaceAll("(?s).*mean_volume: (\\S+) dB.*", "$1")) > -50);
    }

    private static void chooseRange(MusicChooserFragment chooser, float start, float end) throws Exception {
        RangeSeekBar bar = (RangeSeekBar) chooser.findView(R.id.rangeSeekbar);
        // Waiting for a width ensures the fractions map to real pixels after layout.
        TestDevice.idleUntil(() -> bar.getWidth() > 0);
        // The first drag starts at the left edge and moves the start handle; the second starts at
        // the right edge and moves the end handle.
        TestDevice.drag(bar, 0f, start);
        TestDevice.drag(bar, 1f, end);
    }

    @Test
    public void chooserStepsThroughSongsRefusesAndSendsTheCutCommand() throws Exception {
        String mp3 = TestDevice.addSong(TestDevice.makeTone("a.mp3", 3));
        // The media store fake names it "b.wav-123.mp3" (audio/mpeg): re-encoded for its ".wav".
        String wav = TestDevice.addSong(TestDevice.makeTone("b.wav", 3));
        // Every cut is expected to write this same file, and each command below names it as the
        // last argument.
        String cut = new File(StorageUtil.audioDir, "temp1.mp3").getPath();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MusicChooserFragment chooser = open(activity);
        // Done with no song chosen is refused with the same toast as the add-music screen.
        done(chooser);
        assertEquals(activity.getString(R.string.you_not_add_music), ShadowToast.getTextOfLatestToast());

        ((RecyclerView) chooser.findView(R.id.rvMusicList)).getChildAt(0).performClick();
        String songs = "";
        // Each press changes the shown name, and the stepping wraps between the two songs. The
        // loop ends on the "a" song, whose mp3 path the next command expects.
        for (int button : new int[]{R.id.iv_previous, R.id.iv_next, R.id.iv_next}) {
            chooser.findView(button).performClick();
            songs += ((TextView) chooser.findView(R.id.tv_name_song)).getText().charAt(0);
        }
        assertEquals("aba", songs);

        // On a 3 s song, 0.5 to 0.6 selects 0.3 s. This is refused with time_fail, and nothing is
        // broadcast.
        chooseRange(chooser, 0.5f, 0.6f);
        done(chooser);
        assertEquals(activity.getString(R.string.time_fail), ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertTrue(sent.isEmpty());
        // 1/3 to 1 of 3 s gives the -ss 1 -t 2 seen below. For the mp3, only the audio stream is
        // copied, without re-encoding.
        chooseRange(chooser, 1 / 3f, 1f);
        done(chooser);
        assertArrayEquals(new String[]{"-i", mp3, "-ss", "1", "-t", "2", "-map", "0:a", "-c", "copy", cut},
                sent.get(0).getStringArrayExtra("command"));

        chooser = open(activity);
        ((RecyclerView) chooser.findView(R.id.rvMusicList)).getChildAt(1).performClick();
        done(chooser);
        // The re-encoded file gets no -map or -c copy, and the whole song is cut from 0 to 3 s.
        assertArrayEquals(new String[]{"-i", wav, "-ss", "0", "-t", "3", cut}, sent.get(1).getStringArrayExtra("command"));

        // Too short to play: play loads a song again, from the list as searched now, and Done cuts that one.
        TestDevice.addSong(TestDevice.makeTone("c.mp3", 0.5));
        // c.mp3 lasts 0.5 s, so tapping its row shows time_fail.
        chooser = open(activity);
        ((RecyclerView) chooser.findView(R.id.rvMusicList)).getChildAt(2).performClick();
        assertEquals(activity.getString(R.string.time_fail), ShadowToast.getTextOfLatestToast());
        ((SearchView) chooser.getToolbar().getMenu().findItem(R.id.item_search).getActionView()).setQuery("a.", false);
        // With "a." typed in the search, play loads the song from the filtered list, which the
        // next assertion checks is a.mp3.
        chooser.findView(R.id.iv_play).performClick();
        assertEquals("a.mp3", ((TextView) chooser.findView(R.id.tv_name_song)).getText().toString());
        done(chooser);
        // a.mp3 is cut whole, from 0 for 3 s, and copied as in the first command.
        assertArrayEquals(new String[]{"-i", mp3, "-ss", "0", "-t", "3", "-map", "0:a", "-c", "copy", cut},
                sent.get(2).getStringArrayExtra("command"));
    }

    private static MusicChooserFragment open(MainActivity activity) throws Exception {
        MusicChooserFragment chooser = MusicChooserFragment.newInstance();
        // The chooser is added to the back stack, so the app's own back handling can remove it.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.view_container, chooser).addToBackStack(null).commit();
        // Waits until the view exists and at least two songs are laid out.
        TestDevice.idleUntil(() -> chooser.getView() != null
                && ((RecyclerView) chooser.findView(R.id.rvMusicList)).getChildCount() >= 2);
        return chooser;
    }

    private static void done(MusicChooserFragment chooser) throws Exception {
        chooser.getToolbar().getMenu().performIdentifierAction(R.id.item_done, 0);
        // A condition that is already true makes idleUntil run exactly one looper pass.
        TestDevice.idleUntil(() -> true);
    }
}
