/*
 * Plain JUnit tests of how AudioCutter.create scans an MP3 file. They cover the frame count, byte
 * offsets past tags, padding and junk, sample rate and samples per frame by MPEG version,
 * per-frame gains, progress reporting and writeFile. Each cut call writes the bytes to a.mp3 in a
 * temporary folder and parses it, by default with a listener that always returns true.
 */
package com.fendetix.mcutter.billing.audio;

import static com.fendetix.mcutter.Mp3Builder.FRAME_SIZE;
import static com.fendetix.mcutter.Mp3Builder.MPEG2;
import static com.fendetix.mcutter.Mp3Builder.PADDING;
import static com.fendetix.mcutter.Mp3Builder.STEREO;
import static com.fendetix.mcutter.Mp3Builder.concat;
import static com.fendetix.mcutter.Mp3Builder.frames;
import static com.fendetix.mcutter.Mp3Builder.id3;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fendetix.mcutter.Mp3Builder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AudioCutterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AudioCutter cut(byte[] data, CutterListener listener) throws IOException {
        return AudioCutter.create(Mp3Builder.write(tmp.getRoot(), "a.mp3", data).getPath(), listener);
    }

    private AudioCutter cut(byte[] data) throws IOException {
        return cut(data, fraction -> true);
    }

    @Test
    public void skipsId3v2TagWithFooter() throws IOException {
        // The tag body holds a frame of its own, which must not be counted.
        byte[] tag = id3(frames(1, 0, 0), true);
        AudioCutter cutter = cut(concat(tag, frames(3, 0, 0)));
        // Only the three frames after the tag count, and frame 0 starts right after the whole tag,
        // footer included.
        assertEquals(3, cutter.getNumFrames());
        assertEquals(tag.length, cutter.getByteOffset(0));
    }

    @Test
    public void offsetsCountPaddingAndSkipJunk() throws IOException {
        // Three junk bytes, one of them 0xFF, then two padded frames, one plain frame and a
        // 128-byte block starting with "TAG".
        byte[] data = concat(new byte[] {1, (byte) 0xFF, 2}, frames(2, 0, PADDING), frames(1, 0, 0),
                "TAG".getBytes(), new byte[125]);
        AudioCutter cutter = cut(data);
        assertEquals(3, cutter.getNumFrames());
        assertEquals(3, cutter.getByteOffset(0));
        // A padded frame is FRAME_SIZE + 1 bytes long.
        assertEquals(3 + FRAME_SIZE + 1, cutter.getByteOffset(1));
        assertEquals(3 + 2 * (FRAME_SIZE + 1), cutter.getByteOffset(2));
        // The offset one past the last frame is where the 128-byte trailer starts, so the trailer
        // is not counted as audio.
        assertEquals(data.length - 128, cutter.getByteOffset(3));
    }

    @Test
    public void versionSetsRateAndFrameSize() throws IOException {
        AudioCutter mpeg1 = cut(frames(2, 0, 0));
        assertEquals(44100, mpeg1.getSampleRate());
        assertEquals(1152, mpeg1.getSamplesPerFrame());
        AudioCutter mpeg2 = cut(frames(2, 0, MPEG2));
        assertEquals(22050, mpeg2.getSampleRate());
        // MPEG-2 halves both values, to 22050 Hz and 576 samples a frame, so a frame still lasts
        // 1152 / 44100 s.
        assertEquals(576, mpeg2.getSamplesPerFrame());
        assertEquals(2, mpeg2.getNumFrames());
    }

    @Test
    public void gainsComeFromGlobalGain() throws IOException {
        for (int flags : new int[] {0, STEREO, MPEG2, MPEG2 | STEREO}) {
            // The same gains come out for MPEG-1 and MPEG-2, mono and stereo; from 254 they go
            // 254, 255, 0, wrapping past 255.
            assertArrayEquals("flags " + flags, new int[] {254, 255, 0}, cut(frames(3, 254, flags)).getFrameGains());
        }
    }

    @Test
    public void progressEndsAtOneAndFalseStops() throws IOException {
        List<Double> seen = new ArrayList<>();
        cut(frames(4, 0, 0), fraction -> seen.add(fraction));
        // The listener gets the fraction of frames read after each of the 4 frames, ending at 1.0.
        assertEquals(Arrays.asList(0.25, 0.5, 0.75, 1.0), seen);
        // Returning false after the first frame stops the scan with that one frame counted.
        assertEquals(1, cut(frames(4, 0, 0), fraction -> false).getNumFrames());
    }

    @Test(expected = IOException.class)
    public void noWholeFrameIsAnError() throws IOException {
        // A header whose frame runs past the end of the file.
        cut(Arrays.copyOf(frames(1, 0, 0), 100));
    }

    @Test
    public void writeFileCopiesChosenFrames() throws IOException {
        byte[] data = concat(id3(new byte[20], false), frames(5, 7, STEREO));
        AudioCutter cutter = cut(data);
        File out = tmp.newFile("out.mp3");
        // Frames 1 to 3 are written, which are the bytes from offset(1) up to offset(4).
        cutter.writeFile(out, 1, 3);
        assertArrayEquals(Arrays.copyOfRange(data, cutter.getByteOffset(1), cutter.getByteOffset(4)),
                Files.readAllBytes(out.toPath()));
        // The tag without a footer takes 30 bytes, so frame 1 starts at 30 + FRAME_SIZE.
        assertEquals(30 + FRAME_SIZE, cutter.getByteOffset(1));
        // getByteOffset(numFrames) is the file's end here, since no tag follows the frames.
        assertEquals(data.length, cutter.getByteOffset(cutter.getNumFrames()));
    }
}
