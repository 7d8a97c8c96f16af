/*
 * Exercises the Facebook, LINE and Twitter friend channels from a started game, playing the host's
 * part for any screen they open. Each call gets base params with a sequence id built from its
 * method id, plus a request whose type and extra JSON pick the kind of share or message. After a
 * call, settle polls the main looper until an activity is started or a new onPluginRetCallback
 * line appears under INTLSDK. Then answer feeds a chosen result code back to MainActivity. Target
 * apps are installed into the shadow package manager before some calls, so the channel finds them
 * present.
 */
package com.syvetix.nk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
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

/**
 * The core creates a friend channel by class name and calls share / sendMessage /
 * queryFriends; results reach IT.onPluginRetCallback (printed under INTLSDK). The host's part for
 * a Facebook dialog is handing MainActivity the screen's result.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendExample {
    private MainActivity activity;

    @Before
    public void start() {
        ShadowLog.stream = System.out;
        // The drain loops that follow empty the started-activity queues left by the game's start,
        // so settle later sees only screens the channel opens.
        activity = AppHost.startGame(null).get();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
    }

    /**
     * For example, "Facebook" gives class "com.fenvitix.friend.FacebookFriend" under the key
     * "example-Facebook".
     */
    private FriendInterface channel(String name) {
        return INTLModules.getInstance().getChannelInstance(FriendInterface.class,
                "com.fenvitix.friend." + name + "Friend", "example-" + name, false);
    }

    private static INTLBaseParams params(int methodId) {
        INTLBaseParams params = new INTLBaseParams();
        // Method 201 gives "example-201", so every call with the same method id shares one
        // sequence id.
        params.seq_id_ = "example-" + methodId;
        params.method_id_ = methodId;
        return params;
    }

    private static INTLFriendReqInfo req(int type, String text, String link, String image, String extra) {
        INTLFriendReqInfo req = new INTLFriendReqInfo();
        req.type_ = type;
        req.title_ = "Join me";
        req.description_ = text;
        req.link_ = link;
        req.image_path_ = image;
        // The same path is used both as the image and as the media path.
        req.media_path_ = image;
        req.extra_json_ = extra;
        return req;
    }

    /**
     * Writes a 16x16 PNG into the cache directory, replacing any file with that name, and returns
     * its path for image requests.
     */
    private static String writeFile(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void install(String pkg, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The count grows over the whole test, which is why settle compares it against a count taken
     * before polling.
     */
    private static int results() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("INTLSDK")) {
            n += item.msg.contains("onPluginRetCallback") ? 1 : 0;
        }
        return n;
    }

    /** Waits for a screen or a result (images are read off the main thread); prints the screen. */
    private Intent settle() throws InterruptedException {
        int before = results();
        Intent started = null;
        // Up to 500 rounds of 10 ms, about 5 seconds. The loop stops early on a started screen or
        // a new result. It returns null when only a result arrived or time ran out.
        for (int i = 0; i < 500 && started == null && results() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        if (started != null) {
            // A chooser wraps its real target in EXTRA_INTENT, so that target and its extras are
            // printed too.
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("started : " + started + " extras " + started.getExtras()
                    + (inner == null ? "" : "\n  chooser target : " + inner + " extras " + inner.getExtras()));
        }
        return started;
    }

    /** The host's part: hands MainActivity the dialog screen's result. */
    private void answer(Intent dialog, int resultCode, Intent data) {
        System.out.println("host answers " + dialog.getAction() + " with " + resultCode);
        shadowOf(activity).receiveResult(dialog, resultCode, data);
    }

    @Test
    public void facebook() throws Exception {
        install("com.facebook.katana", "400.0");
        install("com.facebook.orca", "400.0");
        FriendInterface fb = channel("Facebook");
        // Type 10001 with a link and a hashtag extra; the dialog is answered as a success carrying
        // a post_id.
        fb.share(params(201), req(10001, null, "https://127.0.0.1/invite", null, "{\"hashtag\":\"#game\"}"));
        answer(settle(), Activity.RESULT_OK, new Intent().putExtra("post_id", "post-1"));
        fb.share(params(201), req(10002, null, null, writeFile("fb.png"), "{}"));
        // The image share is cancelled, so its result shows the cancelled path.
        answer(settle(), Activity.RESULT_CANCELED, null);
        fb.sendMessage(params(202), req(10001, null, "https://127.0.0.1/invite", null, "{}"));
        answer(settle(), Activity.RESULT_OK, null);
        fb.sendMessage(params(202), req(10003, "Play with me", null, null, "{\"inviteType\":\"batch\",\"userList\":[\"111\"]}"));
        answer(settle(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("to", new java.util.ArrayList<>(java.util.Arrays.asList("111"))));
        fb.sendMessage(params(202), req(10003, "Play with me", null, null, "{\"mode\":1}"));
        answer(settle(), Activity.RESULT_OK, null);
        fb.share(params(201), req(10002, null, null, writeFile("upload.png"), "{\"mode\":1}"));
        // Mode 1 is only settled and not answered, so it shows whether the upload reports a result
        // without a screen.
        settle();
        fb.queryFriends(params(203), 0, 20, true);
    }

    @Test
    public void line() throws Exception {
        install("jp.naver.line.android", "13.0.0");
        FriendInterface line = channel("Line");
        line.share(params(201), req(10000, "Hello from the game", null, null, "{}"));
        line.sendMessage(params(202), req(10000, "Hello from the game", null, null, "{}"));
        settle();
        line.sendMessage(params(202), req(10002, null, null, writeFile("line.png"), "{}"));
        settle();
        line.queryFriends(params(203), 10, 10, true);
    }

    @Test
    public void twitter() throws Exception {
        FriendInterface twitter = channel("Twitter");
        // The first share runs before the Twitter app is installed and the second after it, so the
        // two can be compared.
        twitter.share(params(201), req(10001, "Hello from the game", "https://127.0.0.1/invite", null, "{}"));
        settle();
        install("com.twitter.android", "10.0");
        twitter.share(params(201), req(10002, "My screenshot", null, writeFile("tw.png"), "{}"));
        settle();
        twitter.sendMessage(params(202), req(10000, "hi", null, null, "{}"));
        // queryFriends is called without settle, so only results logged synchronously show up in
        // this test.
        twitter.queryFriends(params(203), 0, 20, true);
    }
}
