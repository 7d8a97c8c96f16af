package com.fenvitix.tools.apkchannel.v2;

import com.fenvitix.tools.apkchannel.v1.ApkExternalInfoTool;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel id of a v2-signed APK from its APK Signing Block, which lies just before the
 * central directory: [block size: uint64][pairs][block size: uint64]["APK Sig Block 42"], each
 * pair being [length: uint64][id: uint32][value]. The channel id is the UTF-8 value of the pair
 * with id CHANNEL_BLOCK_ID.
 */
public class ApkChannelTool {
    public static final int CHANNEL_BLOCK_ID = 0x494e544c; // "INTL"
    private static final String MAGIC = "APK Sig Block 42";

    /**
     * The channel id in the signing block; null when the APK has no signing block or no channel
     * pair.
     *
     * @throws IOException when the file can't be read or is no zip file
     */
    public static String readChannel(String apkPath) throws IOException {
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            long eocd = ApkExternalInfoTool.findEndOfCentralDirectory(apk);
            apk.seek(eocd + 16);
            long centralDirectory = ApkExternalInfoTool.readUInt32(apk);
            if (centralDirectory < 24) {
                return null;
            }
            apk.seek(centralDirectory - 24);
            long blockSize = readUInt64(apk);
            byte[] magic = new byte[16];
            apk.readFully(magic);
            if (!MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) {
                return null;
            }
            long blockStart = centralDirectory - blockSize - 8;
            if (blockStart < 0) {
                throw new IOException("bad APK signing block size: " + blockSize);
            }
            long pair = blockStart + 8;
            long pairsEnd = centralDirectory - 24;
            while (pair + 12 <= pairsEnd) {
                apk.seek(pair);
                long length = readUInt64(apk);
                if (length < 4 || pair + 8 + length > pairsEnd) {
                    throw new IOException("bad APK signing block pair at " + pair);
                }
                if (ApkExternalInfoTool.readUInt32(apk) == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[(int) (length - 4)];
                    apk.readFully(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                pair += 8 + length;
            }
            return null;
        }
    }

    private static long readUInt64(RandomAccessFile in) throws IOException {
        return ApkExternalInfoTool.readUInt32(in) | ApkExternalInfoTool.readUInt32(in) << 32;
    }
}
