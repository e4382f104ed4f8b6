/*
 * Reads a zip's central directory into a list of entries with names, methods, lengths and data
 * offsets. This stub only lists entries. The library's ZipResourceFile also opens them by path
 * through getInputStream and getAssetFileDescriptor and merges patch files through addPatchFile,
 * none of which exist here.
 */
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the APK-expansion zip library (not served): reads a zip's central directory so
 * that a stored (uncompressed) entry can be played straight from the file at its data offset.
 */
public class ZipResourceFile {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int CENTRAL_SIGNATURE = 0x02014b50;

    public static final class ZipEntryRO {
        public final String mFileName;
        public final int mMethod;
        /** Where the entry's data starts in the zip file. */
        public final long mOffset;
        public final long mCompressedLength;
        public final long mUncompressedLength;

        ZipEntryRO(String fileName, int method, long offset, long compressedLength, long uncompressedLength) {
            mFileName = fileName;
            mMethod = method;
            mOffset = offset;
            mCompressedLength = compressedLength;
            mUncompressedLength = uncompressedLength;
        }
    }

    private final List<ZipEntryRO> entries = new ArrayList<>();

    public ZipResourceFile(String zipFileName) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(zipFileName, "r")) {
            int tailLength = (int) Math.min(file.length(), 22 + 65535);
            byte[] tail = new byte[tailLength];
            file.seek(file.length() - tailLength);
            file.readFully(tail);
            ByteBuffer end = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
            int eocd = -1;
            for (int i = tailLength - 22; i >= 0; i--) {
                if (end.getInt(i) == EOCD_SIGNATURE) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                throw new IOException("Not a zip file: " + zipFileName);
            }
            int count = end.getShort(eocd + 10) & 0xFFFF;
            long centralSize = end.getInt(eocd + 12) & 0xFFFFFFFFL;
            long centralOffset = end.getInt(eocd + 16) & 0xFFFFFFFFL;
            byte[] central = new byte[(int) centralSize];
            file.seek(centralOffset);
            file.readFully(central);
            ByteBuffer dir = ByteBuffer.wrap(central).order(ByteOrder.LITTLE_ENDIAN);
            int pos = 0;
            byte[] local = new byte[30];
            for (int i = 0; i < count; i++) {
                if (dir.getInt(pos) != CENTRAL_SIGNATURE) {
                    throw new IOException("Broken central directory in " + zipFileName);
                }
                int method = dir.getShort(pos + 10) & 0xFFFF;
                long compressed = dir.getInt(pos + 20) & 0xFFFFFFFFL;
                long uncompressed = dir.getInt(pos + 24) & 0xFFFFFFFFL;
                int nameLength = dir.getShort(pos + 28) & 0xFFFF;
                int extraLength = dir.getShort(pos + 30) & 0xFFFF;
                int commentLength = dir.getShort(pos + 32) & 0xFFFF;
                long localOffset = dir.getInt(pos + 42) & 0xFFFFFFFFL;
                String name = new String(central, pos + 46, nameLength, StandardCharsets.UTF_8);
                file.seek(localOffset);
                file.readFully(local);
                ByteBuffer header = ByteBuffer.wrap(local).order(ByteOrder.LITTLE_ENDIAN);
                long dataOffset = localOffset + 30 + (header.getShort(26) & 0xFFFF) + (header.getShort(28) & 0xFFFF);
                entries.add(new ZipEntryRO(name, method, dataOffset, compressed, uncompressed));
                pos += 46 + nameLength + extraLength + commentLength;
            }
        }
    }

    public ZipEntryRO[] getAllEntries() {
        return entries.toArray(new ZipEntryRO[0]);
    }
}
