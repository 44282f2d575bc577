package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * Stand-in for the APK expansion zip library's ZipResourceFile: not the real library. It reads
 * the central directory at the end of each zip (data may precede the zip) and gives an entry
 * as a descriptor over its bytes inside the zip file. Entries are stored uncompressed (zip -0),
 * as expansion files keep their sounds.
 */
public class ZipResourceFile {
    private static final int EOCD_SIG = 0x06054b50, CEN_SIG = 0x02014b50;

    /** An entry's zip file, the file position of its local header and its size. */
    private static class Entry {
        File file;
        long localHeader;
        long size;
    }

    private final HashMap<String, Entry> mEntries = new HashMap<String, Entry>();

    /** Adds a zip's entries; an entry of a later file replaces one of the same name. */
    void addPatchFile(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            // The end record is within the last 22 + 65535 (longest comment) bytes.
            long length = raf.length();
            int tail = (int) Math.min(length, 22 + 65535);
            ByteBuffer end = read(raf, length - tail, tail);
            int pos = tail - 22;
            while (pos >= 0 && end.getInt(pos) != EOCD_SIG) pos--;
            if (pos < 0) throw new IOException("not a zip file: " + file);
            int count = end.getShort(pos + 10) & 0xffff;
            long cenSize = end.getInt(pos + 12) & 0xffffffffL;
            long cenStart = length - tail + pos - cenSize;
            // Offsets in the zip count from its start, which is past any data put before it.
            long base = cenStart - (end.getInt(pos + 16) & 0xffffffffL);
            ByteBuffer cen = read(raf, cenStart, (int) cenSize);
            int p = 0;
            for (int i = 0; i < count && cen.getInt(p) == CEN_SIG; i++) {
                int nameLen = cen.getShort(p + 28) & 0xffff;
                byte[] name = new byte[nameLen];
                cen.position(p + 46);
                cen.get(name);
                Entry e = new Entry();
                e.file = file;
                e.size = cen.getInt(p + 20) & 0xffffffffL;
                e.localHeader = base + (cen.getInt(p + 42) & 0xffffffffL);
                mEntries.put(new String(name, "UTF-8"), e);
                p += 46 + nameLen + (cen.getShort(p + 30) & 0xffff) + (cen.getShort(p + 32) & 0xffff);
            }
        } finally {
            raf.close();
        }
    }

    /** The entry at assetPath, e.g. "mp3/1_1_word.mp3", or null when there is none. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        Entry e = mEntries.get(assetPath);
        if (e == null) return null;
        try {
            RandomAccessFile raf = new RandomAccessFile(e.file, "r");
            long dataStart;
            try {
                // The data follows the local header's 30 bytes, its name and its extra field.
                ByteBuffer local = read(raf, e.localHeader, 30);
                dataStart = e.localHeader + 30 + (local.getShort(26) & 0xffff) + (local.getShort(28) & 0xffff);
            } finally {
                raf.close();
            }
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(e.file, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, dataStart, e.size);
        } catch (IOException ex) {
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile raf, long position, int length) throws IOException {
        byte[] bytes = new byte[length];
        raf.seek(position);
        raf.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
