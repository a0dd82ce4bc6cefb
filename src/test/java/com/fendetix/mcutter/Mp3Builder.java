package com.fendetix.mcutter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Builds MP3 data for tests: silent Layer III frames at 128 kbps whose side info carries a
 * chosen global_gain, and ID3v2 tags.
 */
public final class Mp3Builder {
    public static final int STEREO = 1;
    public static final int PADDING = 2;
    /** MPEG-2 at 22050 Hz instead of MPEG-1 at 44100 Hz. */
    public static final int MPEG2 = 4;
    /** Frame length without padding, the same for both versions. */
    public static final int FRAME_SIZE = 417;

    /**
     * count frames; frame i has global_gain (firstGain + i) & 0xFF. flags combine the constants.
     */
    public static byte[] frames(int count, int firstGain, int flags) {
        boolean mpeg2 = (flags & MPEG2) != 0;
        boolean stereo = (flags & STEREO) != 0;
        int pad = (flags & PADDING) != 0 ? 1 : 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            byte[] f = new byte[FRAME_SIZE + pad];
            f[0] = (byte) 0xFF;
            f[1] = (byte) (mpeg2 ? 0xF3 : 0xFB); // version, layer III, no CRC
            f[2] = (byte) ((mpeg2 ? 12 : 9) << 4 | pad << 1); // 128 kbps, rate index 0
            f[3] = (byte) (stereo ? 0x00 : 0xC0);
            // Header bits, then side info bits before global_gain.
            int bit = 32 + (mpeg2 ? (stereo ? 31 : 30) : (stereo ? 41 : 39));
            int v = ((firstGain + i) & 0xFF) << (8 - bit % 8);
            f[bit / 8] |= (byte) (v >> 8);
            f[bit / 8 + 1] |= (byte) v;
            out.write(f, 0, f.length);
        }
        return out.toByteArray();
    }

    /** ID3v2.4 tag around body, with a footer if asked; the size is syncsafe. */
    public static byte[] id3(byte[] body, boolean footer) {
        byte[] head = {'I', 'D', '3', 4, 0, (byte) (footer ? 0x10 : 0), (byte) (body.length >> 21 & 0x7F),
                (byte) (body.length >> 14 & 0x7F), (byte) (body.length >> 7 & 0x7F), (byte) (body.length & 0x7F)};
        byte[] foot = head.clone();
        foot[0] = '3';
        foot[2] = 'I';
        return concat(head, body, footer ? foot : new byte[0]);
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    public static File write(File dir, String name, byte[] data) throws IOException {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return file;
    }
}
