package com.fendetix.mcutter.billing.audio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Frame index of an MP3 file (MPEG-1, 2 or 2.5 Layer III). Each frame keeps its byte offset and
 * its global_gain as a loudness figure; cuts copy whole frames from the source file.
 */
public final class AudioCutter {
    private static final int[] KBPS_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] KBPS_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] RATES_V1 = {44100, 48000, 32000};

    private final File file;
    private int numFrames;
    private int[] offsets = new int[1024];
    private int[] gains = new int[1024];
    private int sampleRate;
    private int samplesPerFrame;

    private AudioCutter(File file) {
        this.file = file;
    }

    /**
     * Reads the file once, skipping a leading ID3v2 tag and any bytes that are not a frame header.
     * Stops at an ID3v1 "TAG", at a frame that would run past the end, or when the listener
     * returns false; only a complete read ends with a progress of exactly 1.
     */
    public static AudioCutter create(String path, CutterListener listener) throws FileNotFoundException, IOException {
        AudioCutter cutter = new AudioCutter(new File(path));
        long fileLen = cutter.file.length();
        InputStream in = new BufferedInputStream(new FileInputStream(cutter.file));
        try {
            // Window on the file from pos: a header plus CRC and side info up to global_gain.
            byte[] w = new byte[16];
            int have = advance(in, w, 0, 0);
            long pos = 0;
            if (have >= 10 && w[0] == 'I' && w[1] == 'D' && w[2] == '3') {
                // Syncsafe size (7 bits a byte), plus the header and a footer when flagged.
                pos = 10 + ((w[6] & 0x7F) << 21 | (w[7] & 0x7F) << 14 | (w[8] & 0x7F) << 7 | w[9] & 0x7F)
                        + ((w[5] & 0x10) != 0 ? 10 : 0);
                have = advance(in, w, have, pos);
            }
            boolean complete = true;
            while (have >= 4 && !(w[0] == 'T' && w[1] == 'A' && w[2] == 'G')) {
                int len = frameLength(w);
                if (len == 0) {
                    have = advance(in, w, have, 1);
                    pos++;
                    continue;
                }
                if (pos + len > fileLen) {
                    break;
                }
                cutter.add(w, (int) pos, len);
                have = advance(in, w, have, len);
                pos += len;
                if (pos < fileLen && !listener.onProgress((double) pos / fileLen)) {
                    complete = false;
                    break;
                }
            }
            if (complete) {
                listener.onProgress(1);
            }
        } finally {
            in.close();
        }
        if (cutter.numFrames == 0) {
            throw new IOException("No MPEG audio frames in " + path);
        }
        cutter.gains = Arrays.copyOf(cutter.gains, cutter.numFrames);
        return cutter;
    }

    /**
     * Sample rate of the Layer III header at the start of h, or 0 when there is none there.
     */
    private static int sampleRate(byte[] h) {
        int version = h[1] >> 3 & 3;
        int bitrate = h[2] >> 4 & 15;
        int rate = h[2] >> 2 & 3;
        // 11 sync bits and layer bits 01; version 1, bitrates 0 (free) and 15, and rate 3 are invalid.
        if ((h[0] & 0xFF) != 0xFF || (h[1] & 0xE6) != 0xE2 || version == 1
                || bitrate == 0 || bitrate == 15 || rate == 3) {
            return 0;
        }
        // MPEG-1 (3) has the full rates, MPEG-2 (2) halves them and MPEG-2.5 (0) quarters them.
        return RATES_V1[rate] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
    }

    /**
     * Length in bytes, padding included, of the frame whose header starts h; 0 when h holds none.
     */
    private static int frameLength(byte[] h) {
        int rate = sampleRate(h);
        if (rate == 0) {
            return 0;
        }
        boolean v1 = (h[1] & 0x18) == 0x18;
        int kbps = (v1 ? KBPS_V1 : KBPS_V2)[h[2] >> 4 & 15];
        return (v1 ? 144000 : 72000) * kbps / rate + (h[2] >> 1 & 1);
    }

    /**
     * Records the frame at offset and its global_gain for the first granule and channel.
     */
    private void add(byte[] h, int offset, int len) {
        boolean v1 = (h[1] & 0x18) == 0x18;
        boolean mono = (h[3] & 0xC0) == 0xC0;
        if (numFrames == 0) {
            sampleRate = sampleRate(h);
            samplesPerFrame = v1 ? 1152 : 576;
        }
        if (numFrames + 2 > offsets.length) {
            offsets = Arrays.copyOf(offsets, offsets.length * 2);
            gains = Arrays.copyOf(gains, offsets.length);
        }
        // Side info follows the header and the CRC (present when the protection bit is 0). Before
        // global_gain come main_data_begin, private_bits, scfsi (MPEG-1 only), part2_3_length (12)
        // and big_values (9).
        int bit = (h[1] & 1) == 0 ? 48 : 32;
        bit += v1 ? (mono ? 9 + 5 + 4 : 9 + 3 + 8) + 21 : (mono ? 8 + 1 : 8 + 2) + 21;
        gains[numFrames] = ((h[bit / 8] & 0xFF) << 8 | h[bit / 8 + 1] & 0xFF) >> (8 - bit % 8) & 0xFF;
        offsets[numFrames++] = offset;
        offsets[numFrames] = offset + len;
    }

    /**
     * Drops n bytes from the front of window w, which holds have bytes, and refills it from in.
     * Returns the number of bytes now in w.
     */
    private static int advance(InputStream in, byte[] w, int have, long n) throws IOException {
        if (n < have) {
            System.arraycopy(w, (int) n, w, 0, have - (int) n);
            have -= (int) n;
        } else {
            for (long left = n - have, skipped; left > 0; left -= skipped) {
                skipped = in.skip(left);
                if (skipped <= 0) {
                    break;
                }
            }
            have = 0;
        }
        for (int read; have < w.length && (read = in.read(w, have, w.length - have)) > 0; ) {
            have += read;
        }
        return have;
    }

    public int getNumFrames() {
        return numFrames;
    }

    /**
     * One global_gain (0..255) per frame.
     */
    public int[] getFrameGains() {
        return gains;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * 1152 for MPEG-1, 576 for MPEG-2 and 2.5.
     */
    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    /**
     * Where the frame starts in the file; getNumFrames() gives the end of the last frame.
     */
    public int getByteOffset(int frame) {
        return offsets[frame];
    }

    /**
     * Copies the bytes of frames startFrame to startFrame + numFrames - 1 from the source file.
     */
    public void writeFile(File out, int startFrame, int numFrames) throws IOException {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        OutputStream os = new FileOutputStream(out);
        try {
            in.seek(offsets[startFrame]);
            byte[] buf = new byte[8192];
            for (int left = offsets[startFrame + numFrames] - offsets[startFrame]; left > 0; ) {
                int n = Math.min(left, buf.length);
                in.readFully(buf, 0, n);
                os.write(buf, 0, n);
                left -= n;
            }
        } finally {
            in.close();
            os.close();
        }
    }
}
