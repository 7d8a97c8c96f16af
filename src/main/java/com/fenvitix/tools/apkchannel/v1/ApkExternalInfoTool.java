package com.fenvitix.tools.apkchannel.v1;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel id of a v1-signed APK, which lies in the zip comment of the APK's end of
 * central directory record: the comment is the channel id itself, as UTF-8 text.
 */
public class ApkExternalInfoTool {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int MAX_COMMENT_SIZE = 0xffff;

    /**
     * The channel id in the zip comment; null when the comment is empty.
     *
     * @throws IOException when the file can't be read or is no zip file
     */
    public static String readChannelId(File apkFile) throws IOException {
        try (RandomAccessFile apk = new RandomAccessFile(apkFile, "r")) {
            long eocd = findEndOfCentralDirectory(apk);
            apk.seek(eocd + 20);
            int commentLength = readUInt16(apk);
            if (commentLength == 0) {
                return null;
            }
            byte[] comment = new byte[commentLength];
            apk.readFully(comment);
            String channel = new String(comment, StandardCharsets.UTF_8).trim();
            return channel.isEmpty() ? null : channel;
        }
    }

    /**
     * Offset of the end of central directory record, found from the end of the file.
     *
     * @throws IOException when there is none
     */
    public static long findEndOfCentralDirectory(RandomAccessFile apk) throws IOException {
        long length = apk.length();
        long last = Math.max(0, length - EOCD_MIN_SIZE - MAX_COMMENT_SIZE);
        for (long offset = length - EOCD_MIN_SIZE; offset >= last; offset--) {
            apk.seek(offset);
            if (readUInt32(apk) == EOCD_SIGNATURE) {
                return offset;
            }
        }
        throw new IOException("not a zip file: no end of central directory");
    }

    public static int readUInt16(RandomAccessFile in) throws IOException {
        return in.readUnsignedByte() | in.readUnsignedByte() << 8;
    }

    public static long readUInt32(RandomAccessFile in) throws IOException {
        return (readUInt16(in) | (long) readUInt16(in) << 16) & 0xffffffffL;
    }
}
