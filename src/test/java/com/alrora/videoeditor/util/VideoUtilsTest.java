/*
 * Checks VideoUtils' pure helpers on hand-built VideoModel lists and plain strings, with no device
 * or files involved.
 */
package com.alrora.videoeditor.util;

import static org.junit.Assert.assertEquals;

import com.alrora.videoeditor.model.VideoModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoUtilsTest {

    private static VideoModel video(String name, long dateAdded) {
        // Only the name and the date vary. The path becomes "/videos/<name>", and the other fields
        // are fixed.
        return new VideoModel("/videos/" + name, name, name, "", 0, "0", dateAdded);
    }

    private static String names(List<VideoModel> videos) {
        StringBuilder names = new StringBuilder();
        for (VideoModel video : videos) {
            names.append(video.getName()).append(' ');
        }
        // trim drops the last space, so an empty list gives "".
        return names.toString().trim();
    }

    @Test
    public void sortOrdersAreByNameIgnoringCaseThenByDate() {
        List<VideoModel> videos = new ArrayList<>(Arrays.asList(
                video("beach.mp4", 2000), video("Alpine.mp4", 3000), video("city.mp4", 1000)));
        // Modes 0 and 1 sort by name ignoring case, so "Alpine" comes before "beach". Modes 2 and
        // 3 sort by date: mode 2 puts city (1000) first, and mode 3 puts Alpine (3000) first.
        VideoUtils.sort(videos, 0);
        assertEquals("Alpine.mp4 beach.mp4 city.mp4", names(videos));
        VideoUtils.sort(videos, 1);
        assertEquals("city.mp4 beach.mp4 Alpine.mp4", names(videos));
        VideoUtils.sort(videos, 2);
        assertEquals("city.mp4 beach.mp4 Alpine.mp4", names(videos));
        VideoUtils.sort(videos, 3);
        assertEquals("Alpine.mp4 beach.mp4 city.mp4", names(videos));
    }

    @Test
    public void filterMatchesPartOfTheNameIgnoringCase() {
        List<VideoModel> videos = Arrays.asList(video("Beach day.mp4", 0), video("city.mp4", 0));
        assertEquals("Beach day.mp4", names(VideoUtils.filter(videos, "bEAch")));
        assertEquals("Beach day.mp4 city.mp4", names(VideoUtils.filter(videos, "")));
        assertEquals("", names(VideoUtils.filter(videos, "forest")));
    }

    @Test
    public void progressIsTheShareOfTheLengthThatFfmpegReports() {
        String line = "frame=   50 fps=0.0 q=-1.0 size=     256kB time=00:00:02.00 bitrate= 1048.6kbits/s speed=4x";
        // time=00:00:02.00 is 2 of 4 seconds, which gives 50.
        assertEquals(50, VideoUtils.getProgress(line, 4));
        // 62 of 4 seconds is capped at 100. A line without time= gives -1.
        assertEquals(100, VideoUtils.getProgress(line.replace("00:00:02.00", "00:01:02.00"), 4));
        assertEquals(-1, VideoUtils.getProgress("Press [q] to stop", 4));
    }

    @Test
    public void sizesPathsAndExtensionsAreFormatted() {
        // Sizes use steps of 1024 with one decimal above bytes: 1536 = 1.5 × 1024 gives "1.5 KB",
        // and exactly 2 GiB gives "2.0 GB".
        assertEquals("512 B", VideoUtils.formatSize(512));
        assertEquals("1.5 KB", VideoUtils.formatSize(1536));
        assertEquals("1.5 MB", VideoUtils.formatSize(1572864));
        assertEquals("2.0 GB", VideoUtils.formatSize(2L * 1024 * 1024 * 1024));
        assertEquals("clip.mp4", VideoUtils.formatPath("/sdcard/Movies/clip.mp4"));
        // The extension is taken from the file name's last dot, dot included, so the dot in "v1.0"
        // is ignored and a name with no dot gives "".
        assertEquals(".3gpp", VideoUtils.getExtension("/sdcard/v1.0/clip.3gpp"));
        assertEquals("", VideoUtils.getExtension("/sdcard/v1.0/clip"));
    }
}
