/*
 * Builds result and model objects, serializes them with toJSONString or toJSONObject, and rebuilds
 * them through the constructors that take that JSON. The tests cover nested lists, Rect values,
 * absent keys and input that isn't JSON. The last test sends a result through
 * IT.onPluginRetCallback and parses the JSON back out of the INTLSDK log line it produces.
 */
package com.fenvitix.tools.json;

import android.graphics.Rect;

import com.fenvitix.api.cutout.INTLCutoutResult;
import com.fenvitix.api.friend.INTLSysFriendCustomPadInfo;
import com.fenvitix.api.notice.INTLNoticeContent;
import com.fenvitix.api.notice.INTLNoticeInfo;
import com.fenvitix.api.notice.INTLNoticePictureInfo;
import com.fenvitix.api.notice.INTLNoticeResult;
import com.fenvitix.api.push.INTLPushResult;
import com.fenvitix.tools.IT;
import com.syvetix.nk.AppHost;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Result and model classes round-trip through JSON. */
@RunWith(RobolectricTestRunner.class)
public class JsonSerializableTest {

    /**
     * Wraps one item in a new ArrayList for the list fields set below.
     */
    private static <T> ArrayList<T> listOf(T item) {
        ArrayList<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    @Test
    public void nestedListsRoundTrip() throws JSONException {
        INTLNoticePictureInfo picture = new INTLNoticePictureInfo();
        picture.url_ = "http://127.0.0.1/p.png";
        INTLNoticeContent content = new INTLNoticeContent();
        content.title_ = "title";
        content.picture_list_ = listOf(picture);
        INTLNoticeInfo info = new INTLNoticeInfo();
        info.notice_id_ = 12;
        info.content_list_ = listOf(content);
        INTLNoticeResult result = new INTLNoticeResult();
        result.method_id_ = 1101;
        result.noticeinfo_list_ = listOf(info);

        // Four levels (result, info, content, picture) must all survive one trip through a JSON
        // string.
        INTLNoticeResult back = new INTLNoticeResult(result.toJSONString());
        assertEquals(1101, back.method_id_);
        INTLNoticeInfo infoBack = back.noticeinfo_list_.get(0);
        assertEquals(12, infoBack.notice_id_);
        assertEquals("title", infoBack.content_list_.get(0).title_);
        assertEquals("http://127.0.0.1/p.png", infoBack.content_list_.get(0).picture_list_.get(0).url_);
        // The info's own picture_list_ was never set, so after the round trip it is still null
        // rather than an empty list.
        assertNull(infoBack.picture_list_);

        INTLSysFriendCustomPadInfo pad = new INTLSysFriendCustomPadInfo();
        pad.contains_ = Arrays.asList("a", "b");
        // A list of plain strings also round-trips, this time through a JSONObject instead of a
        // string.
        assertEquals(Arrays.asList("a", "b"), new INTLSysFriendCustomPadInfo(pad.toJSONObject()).contains_);
    }

    @Test
    public void rectsRoundTrip() throws JSONException {
        INTLCutoutResult cutout = new INTLCutoutResult(1501, 0);
        cutout.safeArea_ = new Rect(0, 80, 1080, 2340);
        cutout.cutoutRects_ = listOf(new Rect(400, 0, 680, 80));
        // Rect.equals compares all four edges, so the asserts below check left, top, right and
        // bottom of each rebuilt rect.
        INTLCutoutResult back = new INTLCutoutResult(cutout.toJSONString());
        assertEquals(new Rect(0, 80, 1080, 2340), back.safeArea_);
        assertEquals(new Rect(400, 0, 680, 80), back.cutoutRects_.get(0));
    }

    @Test
    public void missingKeysKeepTheFieldAndBadJsonFails() throws JSONException {
        // ret_code is present, notification is an explicit JSON null, and type is absent; the
        // absent key leaves type_ at its default 0 instead of throwing.
        INTLPushResult result = new INTLPushResult("{\"ret_code\":5,\"notification\":null}");
        assertEquals(5, result.ret_code_);
        assertNull(result.notification_);
        assertEquals(0, result.type_);
        try {
            // Text that isn't JSON at all must make the constructor throw JSONException; fail()
            // catches the case where it doesn't.
            new INTLPushResult("not json");
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void resultsReachTheCoreAsJson() throws JSONException {
        AppHost.loadCore();
        INTLPushResult result = new INTLPushResult(0, 3);
        result.method_id_ = 402;
        IT.onPluginRetCallback(401, result, "seq-1");
        // The first INTLSDK line reads "[ seq ] onPluginRetCallback observerId : id, result : "
        // followed by the JSON, so everything from the first brace onward is parsed as the result.
        String line = ShadowLog.getLogsForTag("INTLSDK").get(0).msg;
        assertTrue(line, line.startsWith("[ seq-1 ] onPluginRetCallback observerId : 401, result : "));
        JSONObject json = new JSONObject(line.substring(line.indexOf('{')));
        // method_id set on the object and third_code, taken from the constructor's second argument
        // 3, both appear under their JSON key names.
        assertEquals(402, json.getInt("method_id"));
        assertEquals(3, json.getInt("third_code"));
    }
}
