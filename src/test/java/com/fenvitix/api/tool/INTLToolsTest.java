/*
 * Tests the INTLTools helpers (SDK version, deep links, installed apps, channel id, rating
 * prompt), the two APK channel readers and MetaDataUtils. apk writes a real zip to disk,
 * optionally with a signing block holding one id-value pair. install then points the running app's
 * code path at that file, so getConfigChannelID reads from it. The v2 reader looks in the signing
 * block and the v1 reader in the zip comment.
 */
package com.fenvitix.api.tool;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.tools.MetaDataUtils;
import com.fenvitix.tools.apkchannel.v1.ApkExternalInfoTool;
import com.fenvitix.tools.apkchannel.v2.ApkChannelTool;
import com.syvetix.nk.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class INTLToolsTest {
    /**
     * Writes an APK (a zip with one entry) with the given zip comment and, when pairValue is not
     * null, an APK Signing Block holding the pair (pairId, pairValue) before the central directory.
     */
    public static File apk(String comment, int pairId, String pairValue) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
            zip.setComment(comment);
        }
        byte[] zip = bytes.toByteArray();
        if (pairValue != null) {
            // The end-of-central-directory record is 22 bytes plus the comment. With the 7-byte
            // comment 1001-v1, it therefore starts 29 bytes from the end.
            int eocd = zip.length - 22 - (comment == null ? 0 : comment.getBytes(UTF_8).length);
            // Offset 16 of that record holds the start of the central directory, which is where
            // the block is inserted.
            int cd = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).getInt(eocd + 16);
            byte[] value = pairValue.getBytes(UTF_8);
            // The block holds an 8-byte size, one pair (8-byte length, 4-byte id, value), the size
            // again and the 16-byte magic. For a 7-byte value the capacity is 8+12+7+24 = 51, both
            // size fields hold 43 and the pair length is 11.
            ByteBuffer block = ByteBuffer.allocate(8 + 12 + value.length + 24).order(ByteOrder.LITTLE_ENDIAN);
            block.putLong(block.capacity() - 8).putLong(4 + value.length).putInt(pairId).put(value)
                    .putLong(block.capacity() - 8).put("APK Sig Block 42".getBytes(UTF_8));
            ByteBuffer out = ByteBuffer.allocate(zip.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
            // The zip is split at the central directory into the entries, then the block, then the
            // directory and the end record.
            out.put(zip, 0, cd).put(block.array()).put(zip, cd, zip.length - cd);
            // Everything after the insertion point moves by the block size. The end record's
            // directory offset, now at eocd + block size + 16, is therefore rewritten to the
            // shifted start.
            zip = out.putInt(eocd + block.capacity() + 16, cd + block.capacity()).array();
        }
        File file = File.createTempFile("game", ".apk");
        file.deleteOnExit();
        Files.write(file.toPath(), zip);
        return file;
    }

    /** Makes the running app's getPackageCodePath() the given APK. */
    public static void install(File apk) {
        Object loadedApk = ReflectionHelpers.getField(RuntimeEnvironment.getApplication().getBaseContext(), "mPackageInfo");
        ReflectionHelpers.setField(loadedApk, "mAppDir", apk.getPath());
    }

    @Test
    public void toolsAnswer() throws IOException {
        AppHost.startGame(null);
        Activity game = INTLSDK.getActivity();
        assertEquals("1.23.00.601", INTLTools.getSDKVersion());
        INTLTools.openDeepLink("nk://event?id=7");
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " nk://event?id=7", opened.getAction() + " " + opened.getData());
        // a link that no app on the device handles is dropped, and the game goes on
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that no activity resolves throws, so getting
        // past this call shows that openDeepLink absorbs that failure.
        INTLTools.openDeepLink("nk://event?id=8");
        assertTrue(INTLTools.isAppInstalled(game, "com.google.android.gms"));
        assertEquals(false, INTLTools.isAppInstalled(game, "com.facebook.katana"));

        // This APK has both a v1 comment and a v2 block, and with v2 reading enabled the block's
        // value wins.
        install(apk("1001-v1", ApkChannelTool.CHANNEL_BLOCK_ID, "1001-v2"));
        assertEquals("1001-v2", INTLTools.getConfigChannelID("tools"));
        AppHost.setConfig("INTL_V2_SIGN_ENABLE", "0");
        // With INTL_V2_SIGN_ENABLE off, the channel comes from the zip comment instead.
        assertEquals("1001-v1", INTLTools.getConfigChannelID("tools"));
        install(apk(null, 0x7109871a, "signature"));
        // With no comment and only a pair under another id, no channel is found and 00000000 is
        // answered; this still holds after the settings reload.
        assertEquals("00000000", INTLTools.getConfigChannelID("tools"));
        AppHost.loadCore();
        assertEquals("00000000", INTLTools.getConfigChannelID("tools"));

        ShadowLog.clear();
        assertTrue(INTLTools.showRatingAlert());
        // The rating prompt goes through the ReviewManager double, which logs the flow for the
        // app's package. Since the log was cleared, the completion is the third INTLSDK message.
        assertTrue(ShadowLog.getLogsForTag("ReviewManager").get(0).msg.endsWith("review flow shown for com.syvetix.nk"));
        assertEquals("Review onComplete: true", ShadowLog.getLogsForTag("INTLSDK").get(2).msg);
    }

    @Test
    public void channelReadersFindTheirChannelOrNone() throws IOException {
        File both = apk("ch-v1", 0x7109871a, "signature");
        // A signing block whose only pair has a different id gives the v2 reader null, while the
        // v1 reader still finds the comment.
        assertNull(ApkChannelTool.readChannel(both.getPath()));
        assertEquals("ch-v1", ApkExternalInfoTool.readChannelId(both));
        File plain = apk(null, 0, null);
        assertNull(ApkChannelTool.readChannel(plain.getPath()));
        assertNull(ApkExternalInfoTool.readChannelId(plain));
        // A missing file makes readChannel throw IOException, and a file that is not a zip makes
        // readChannelId throw, instead of either returning null.
        File none = new File(plain.getPath() + ".missing");
        try {
            ApkChannelTool.readChannel(none.getPath());
            fail();
        } catch (IOException expected) {
        }
        try {
            ApkExternalInfoTool.readChannelId(new File("pom.xml"));
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void metaDataReadersGiveTheirDefaults() {
        AppHost.startGame(null);
        Activity game = INTLSDK.getActivity();
        String key = "INTLSDK_SHOW_PERMISSION_WARNING_AGAIN";
        // With a null context, both readers answer the given default.
        assertEquals(true, MetaDataUtils.readFromApplication(null, key, true));
        assertEquals("d", MetaDataUtils.readFromActivity(null, key, "d"));
        Bundle metaData = new Bundle();
        metaData.putBoolean(key, false);
        metaData.putInt("GAME_ID", 1001);
        // The shadow's package info can be changed in place, so the application meta-data is set
        // directly.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = metaData;
        assertEquals(false, MetaDataUtils.readFromApplication(game, key, true));
        assertEquals(1001, MetaDataUtils.readFromAppLN(game, "GAME_ID", 0));
        // a number is no String: the default
        assertEquals("d", MetaDataUtils.readFromAppLN(game, "GAME_ID", "d"));
        // readFromAppLN also answers the default when the context is null.
        assertEquals(7, MetaDataUtils.readFromAppLN(null, "GAME_ID", 7));
    }
}
