/*
 * Runs the real ffmpeg on generated files and feeds its console text to the parsers
 * VideoUtils.getAudioStream, VideoUtils.getVideoStream and MediaScanner.getDuration. It covers a
 * file with audio, a silent file, an H.263 file, a raw h264 stream with no length and a file that
 * is not video. Where a parser finds nothing, it must give an empty string.
 */
package com.alrora.videoeditor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrora.videoeditor.TestDevice;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** Reads what "ffmpeg -i path" (which fails: no output named) says of real files. */
public class ProbeOutputTest {

    @Test
    public void readsLengthAudioAndVideoCodec() throws Exception {
        String sound = probe(TestDevice.makeVideo("s.mp4", 1, "160x120", true));
        assertTrue(sound, VideoUtils.getAudioStream(sound).startsWith("aac"));
        assertTrue(sound, VideoUtils.getVideoStream(sound).startsWith("h264"));

        // The folder of q.mp4 is reused for the derived files. 176x144 is used so that H.263 can
        // encode it.
        File dir = TestDevice.makeVideo("q.mp4", 1, "176x144", false).getParentFile();
        String silent = probe(new File(dir, "q.mp4"));
        assertEquals("00:00:01.00", MediaScanner.getDuration(silent));
        assertEquals("", VideoUtils.getAudioStream(silent));
        assertTrue(silent, VideoUtils.getVideoStream(silent).startsWith("h264"));

        // One run writes two outputs: an H.263 .3gp, and the h264 stream copied out of its
        // container into a raw file.
        TestDevice.run("ffmpeg", "-i", dir + "/q.mp4", "-c:v", "h263", dir + "/q.3gp", "-c:v", "copy", dir + "/q.h264");
        String h263 = probe(new File(dir, "q.3gp"));
        assertTrue(h263, VideoUtils.getVideoStream(h263).startsWith("h263"));
        String raw = probe(new File(dir, "q.h264"));  // "Duration: N/A"
        assertEquals(raw, "", MediaScanner.getDuration(raw));
        Files.write(dir.toPath().resolve("junk.mp4"), "junk".getBytes());
        String junk = probe(new File(dir, "junk.mp4"));
        assertEquals("", MediaScanner.getDuration(junk));
        assertEquals("", VideoUtils.getVideoStream(junk));
    }

    private static String probe(File file) throws Exception {
        // ffmpeg prints stream information on stderr, so stderr is merged into stdout. All output
        // is read before waitFor, so a full pipe cannot stall the process. The exit code is
        // ignored because with no output named ffmpeg always fails.
        Process process = new ProcessBuilder("ffmpeg", "-i", file.getPath()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return output;
    }
}
