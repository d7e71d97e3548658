// Stands in for the music files on a device's storage: writes small, valid, tagged audio files of silence
// (MP3: MPEG-2 Layer III frames, 8 kbit/s, with an ID3v2 tag; FLAC: constant-value frames with a Vorbis comment and
// a picture block) for the media provider stand-in to index.
package stubs.media;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.flac.metadatablock.MetadataBlockDataPicture;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.jaudiotagger.tag.reference.PictureTypes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SampleAudio {

    static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    static {
        TAGGER_LOG.setLevel(Level.OFF);
    }

    private SampleAudio() {
    }

    /** Writes dir/fileName (.mp3, or .flac at 16 bits per sample) lasting `seconds`; null tags and 0 numbers are left out. */
    public static File write(File dir, String fileName, String title, String artist, String album, int track, int year,
                             int seconds, byte[] artPngOrNull) {
        return write(dir, fileName, title, artist, album, track, year, seconds, artPngOrNull, 16);
    }

    /** As above; a .flac file gets 16 bits per sample at 44.1 kHz, or 24 bits at 96 kHz. */
    public static File write(File dir, String fileName, String title, String artist, String album, int track, int year,
                             int seconds, byte[] artPngOrNull, int bitsPerSample) {
        dir.mkdirs();
        File file = new File(dir, fileName);
        try {
            boolean flac = fileName.toLowerCase(Locale.ROOT).endsWith(".flac");
            Files.write(file.toPath(), flac ? flac(seconds, bitsPerSample == 24 ? 24 : 16) : mp3(seconds));
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTagOrCreateAndSetDefault();
            if (title != null) tag.setField(FieldKey.TITLE, title);
            if (artist != null) tag.setField(FieldKey.ARTIST, artist);
            if (album != null) tag.setField(FieldKey.ALBUM, album);
            if (track > 0) tag.setField(FieldKey.TRACK, String.valueOf(track));
            if (year > 0) tag.setField(FieldKey.YEAR, String.valueOf(year));
            if (artPngOrNull != null && flac) {
                // FlacTag.setField(Artwork) decodes the image with AWT; the block needs no size
                tag.setField(new MetadataBlockDataPicture(artPngOrNull, PictureTypes.DEFAULT_ID, "image/png", "", 0, 0, 0, 0));
            } else if (artPngOrNull != null) {
                Artwork art = ArtworkFactory.getNew();
                art.setBinaryData(artPngOrNull);
                art.setMimeType("image/png");
                art.setPictureType(PictureTypes.DEFAULT_ID);
                tag.setField(art);
            }
            audio.commit();
        } catch (Exception e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
        return file;
    }

    /** MPEG-2 Layer III, 24 kHz mono, 8 kbit/s: 24-byte frames of 24 ms whose side info is all zero (silence). */
    private static byte[] mp3(int seconds) {
        int frames = (seconds * 125 + 2) / 3;
        byte[] out = new byte[frames * 24];
        for (int i = 0; i < out.length; i += 24) {
            out[i] = (byte) 0xFF;
            out[i + 1] = (byte) 0xF3;
            out[i + 2] = (byte) 0x14;
            out[i + 3] = (byte) 0xC0;
        }
        return out;
    }

    /** FLAC stereo, fixed blocks of 65535 samples; each frame holds two CONSTANT subframes of 0. */
    private static byte[] flac(int seconds, int bits) {
        final int block = 65535;
        int rate = bits == 24 ? 96000 : 44100;
        long total = (long) seconds * rate;
        Bits out = new Bits();
        for (char c : "fLaC".toCharArray()) out.put(c, 8);
        out.put(0, 8);              // STREAMINFO
        out.put(34, 24);
        out.put(block, 16);
        out.put(block, 16);
        out.put(0, 24);             // frame sizes unknown
        out.put(0, 24);
        out.put(rate, 20);
        out.put(1, 3);              // two channels
        out.put(bits - 1, 5);
        out.put(total, 36);
        for (int i = 0; i < 4; i++) out.put(0, 32);   // MD5 unknown
        out.put(0x81, 8);           // last metadata block: PADDING (jaudiotagger puts the tags there)
        out.put(64, 24);
        for (int i = 0; i < 64; i++) out.put(0, 8);
        long number = 0;
        for (long done = 0; done < total; done += block, number++) {
            Bits frame = new Bits();
            frame.put(0xFFF8, 16);  // sync, fixed block size
            frame.put(7, 4);        // block size - 1 in 16 bits after the number
            frame.put(bits == 24 ? 11 : 9, 4);
            frame.put(1, 4);        // left, right
            frame.put(bits == 24 ? 6 : 4, 3);
            frame.put(0, 1);
            utf8(frame, number);
            frame.put((int) Math.min(block, total - done) - 1, 16);
            frame.put(crc(frame.bytes(), 8, 0x07), 8);
            for (int ch = 0; ch < 2; ch++) {
                frame.put(0, 8);    // CONSTANT subframe
                frame.put(0, bits);
            }
            frame.put(crc(frame.bytes(), 16, 0x8005), 16);
            byte[] b = frame.bytes();
            for (byte x : b) out.put(x & 0xFF, 8);
        }
        return out.bytes();
    }

    private static void utf8(Bits b, long v) {
        if (v < 0x80) {
            b.put(v, 8);
            return;
        }
        int extra = v < 0x800 ? 1 : v < 0x10000 ? 2 : v < 0x200000 ? 3 : v < 0x4000000 ? 4 : 5;
        b.put(((0xFF00 >> (extra + 1)) & 0xFF) | (v >> (6 * extra)), 8);
        for (int i = extra - 1; i >= 0; i--) b.put(0x80 | ((v >> (6 * i)) & 0x3F), 8);
    }

    private static int crc(byte[] data, int width, int poly) {
        int top = 1 << (width - 1), mask = (1 << width) - 1, crc = 0;
        for (byte d : data) {
            crc ^= (d & 0xFF) << (width - 8);
            for (int i = 0; i < 8; i++) crc = ((crc & top) != 0 ? (crc << 1) ^ poly : crc << 1) & mask;
        }
        return crc;
    }

    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int acc, count;

        void put(long value, int bits) {
            for (int i = bits - 1; i >= 0; i--) {
                acc = (acc << 1) | (int) ((value >> i) & 1);
                if (++count == 8) {
                    out.write(acc);
                    acc = 0;
                    count = 0;
                }
            }
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
