/*
 * Drives the Facebook, Line and Twitter friend channels through share and sendMessage as the core
 * would. It checks the activities they start and the results they report. setUp starts the game
 * and drains the activities it launched, so each test sees only what a channel started. Results
 * come from INTLSDK log lines containing onPluginRetCallback. results() polls for them while
 * idling the main looper, because image loading can finish on another thread. install() adds a
 * package to the shadow package manager; before that, the calls here that need the app report
 * ret_code 15.
 */
package com.fenvitix.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.tools.INTLModules;
import com.syvetix.nk.AppHost;
import com.syvetix.nk.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class FriendTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = AppHost.startGame(null).get();
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ; // the permission request
        while (shadowOf(activity).getNextStartedActivity() != null) ;
    }

    /** Creates the channel as the core does and calls share (methodId 201) or sendMessage (202). */
    static void call(String channel, int methodId, INTLFriendReqInfo req) {
        // Class names follow com.fenvitix.friend.<Channel>Friend, and the sequence id passed here
        // matches the one put in params.
        FriendInterface friend = INTLModules.getInstance().getChannelInstance(FriendInterface.class,
                "com.fenvitix.friend." + channel + "Friend", "seq-" + channel, false);
        INTLBaseParams params = new INTLBaseParams();
        params.seq_id_ = "seq-" + channel;
        params.method_id_ = methodId;
        // Any method id other than 201 goes to sendMessage.
        if (methodId == 201) friend.share(params, req); else friend.sendMessage(params, req);
    }

    static INTLFriendReqInfo req(int type, String text, String link, String image) {
        INTLFriendReqInfo req = new INTLFriendReqInfo();
        req.type_ = type;
        req.title_ = "title";
        req.description_ = text;
        req.link_ = link;
        req.image_path_ = image;
        // An empty JSON object by default; the gaming-upload case replaces it.
        req.extra_json_ = "{}";
        return req;
    }

    /** The results that reached IT.onPluginRetCallback so far, waiting for async image loads. */
    static String results(int count) throws InterruptedException {
        StringBuilder all = new StringBuilder();
        // Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
        // round so posted callbacks run. The text is rebuilt each round and returned even if fewer
        // than count results arrived.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            all.setLength(0);
            int n = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("INTLSDK")) {
                if (item.msg.contains("onPluginRetCallback")) {
                    all.append(item.msg).append('\n');
                    n++;
                }
            }
            // Stops once at least count results are seen; any extra lines are kept in the returned
            // text.
            if (n >= count) break;
            Thread.sleep(10);
        }
        return all.toString();
    }

    static String writeImage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes an 8x8 PNG so the channels read a real image file. The same path is
            // overwritten on each call.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static void install(String pkg, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        // Once added, lookups for this package find it with the given version name.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void facebookShareGoesThroughTheDialogResult() throws Exception {
        ShadowLog.clear();
        call("Facebook", 201, req(10001, null, "https://127.0.0.1/game", null));
        // The share starts a dialog for a result, and its link extra carries the requested URL as
        // a Uri.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("https://127.0.0.1/game"), dialog.getParcelableExtra("link"));
        // Returning RESULT_OK with a post id is expected to report ret_code 0 for method 201.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        assertTrue(results(1).contains("\"method_id\":201,\"ret_code\":0"));

        // a cancelled dialog gives 2
        ShadowLog.clear();
        call("Facebook", 201, req(10001, null, "https://127.0.0.1/game", null));
        dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result with no data is expected to report ret_code 2.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_CANCELED, null);
        assertTrue(results(1).contains("\"method_id\":201,\"ret_code\":2"));
    }

    @Test
    public void facebookImageAndMissingApps() throws Exception {
        ShadowLog.clear();
        // Both calls happen before the Facebook app is installed, and both expect ret_code 15, so
        // results waits for two lines.
        call("Facebook", 202, req(10001, null, "https://127.0.0.1/game", null));
        call("Facebook", 201, req(10002, null, null, writeImage()));
        String out = results(2);
        assertTrue(out, out.contains("\"method_id\":202,\"ret_code\":15"));
        assertTrue(out, out.contains("\"method_id\":201,\"ret_code\":15"));

        install("com.facebook.katana", "1.0");
        ShadowLog.clear();
        call("Facebook", 201, req(10002, null, null, writeImage()));
        Intent dialog = null;
        // The image share starts its dialog only once loading finishes, so this loop sleeps and
        // idles until an activity appears, for about five seconds at most.
        for (int i = 0; i < 500 && dialog == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = shadowOf(activity).peekNextStartedActivity();
        }
        assertNotNull(dialog);
        // The single written image arrives as the one entry of the photos list.
        assertEquals(1, dialog.getParcelableArrayListExtra("photos").size());
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent());
        assertTrue(results(1).contains("\"method_id\":201,\"ret_code\":0"));

        // "mode" 1: the gaming upload reports through MediaUploadCallback
        ShadowLog.clear();
        INTLFriendReqInfo upload = req(10002, null, null, writeImage());
        // The expected result quotes the request title as the caption inside its extra_json.
        upload.extra_json_ = "{\"mode\":1}";
        call("Facebook", 201, upload);
        assertTrue(results(1).contains("\"ret_code\":0,\"third_code\":0,\"extra_json\":\"{\\\"caption\\\":\\\"title\\\""));
    }

    @Test
    public void lineSendsTextAndImageThroughItsApp() throws Exception {
        ShadowLog.clear();
        call("Line", 202, req(10000, "hello", null, null));
        assertTrue(results(1).contains("\"method_id\":202,\"ret_code\":15"));

        install("jp.naver.line.android", "11.1.0");
        ShadowLog.clear();
        call("Line", 202, req(10000, "hello", null, null));
        // The started intent wraps the actual send intent in its EXTRA_INTENT extra.
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
        call("Line", 202, req(10002, null, null, writeImage()));
        // A path to a missing file is expected to give ret_code 3, so results waits for three
        // lines in all.
        call("Line", 202, req(10002, null, null, "/no/such.png"));
        String out = results(3);
        assertTrue(out, out.contains("\"method_id\":202,\"ret_code\":3,"));
        // The text intent was already taken above, so this is the image share; its stream is a
        // content Uri of the Line provider that opens.
        sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.syvetix.nk.line.provider", image.getAuthority());
        assertNotNull(activity.getContentResolver().openInputStream(image));
    }

    @Test
    public void twitterSharesThroughAppOrWebPage() throws Exception {
        ShadowLog.clear();
        // Without the Twitter app, text and link go to a web page whose query carries them as text
        // and url.
        call("Twitter", 201, req(10001, "hi", "https://127.0.0.1/game", null));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("hi", web.getData().getQueryParameter("text"));
        assertEquals("https://127.0.0.1/game", web.getData().getQueryParameter("url"));
        // An image share without the app is expected to give ret_code 15.
        call("Twitter", 201, req(10002, null, null, writeImage()));
        String out = results(2);
        assertTrue(out, out.contains("\"method_id\":201,\"ret_code\":15"));

        install("com.twitter.android", "10.0");
        call("Twitter", 201, req(10002, "pic", null, writeImage()));
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android", app.getPackage());
        assertEquals("pic", app.getStringExtra(Intent.EXTRA_TEXT));
        // With the app installed, a local image is passed to that package directly as a file Uri.
        assertEquals("file", ((Uri) app.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // an image URL is loaded, saved and shared through the app's provider
        try (MockWebServer server = new MockWebServer()) {
            // The server answers one request with the PNG's bytes, and leaving the block closes
            // the server after the result has arrived.
            server.enqueue(new MockResponse().setBody(new Buffer().write(Files.readAllBytes(new File(writeImage()).toPath()))));
            ShadowLog.clear();
            call("Twitter", 201, req(10002, null, null, server.url("/a.png").toString()));
            assertTrue(results(1).contains("\"method_id\":201,\"ret_code\":0"));
        }
        // Read after the server is closed: the shared Uri points at the saved copy under the
        // Twitter provider, which still opens.
        Uri image = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.syvetix.nk.twitter.provider", image.getAuthority());
        assertNotNull(activity.getContentResolver().openInputStream(image));
    }

    @Test
    public void noChannelNeedsUidOrBackend() {
        // Each of the three channels must answer false to both questions, with default parameters.
        for (String channel : new String[]{"Facebook", "Line", "Twitter"}) {
            FriendInterface friend = INTLModules.getInstance().getChannelInstance(FriendInterface.class,
                    "com.fenvitix.friend." + channel + "Friend", "seq", false);
            assertFalse(friend.needChannelUid(new INTLBaseParams(), new INTLFriendReqInfo()));
            assertFalse(friend.isBackendSupported(new INTLBaseParams(), 0));
        }
    }
}
