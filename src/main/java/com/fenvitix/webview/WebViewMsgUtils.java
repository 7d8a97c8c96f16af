/*
 * Routes messages from a page shown in a WebView to SDK observers. handleMsg reads the observer
 * id, method id and sequence id from extraJson, then switches on msgType. Each handled case builds
 * an INTLWebViewRet or INTLResult and sends it through pluginRetCallback. Share messages go to
 * processWebViewShare, which loads a channel-specific FriendInterface by class name and reports
 * failures through onJniNotify, either as a toast or as a callback. All members are static and
 * hold no state between calls.
 */
package com.fenvitix.webview;

import android.app.Activity;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.webview.INTLWebViewRet;
import com.fenvitix.common.WebViewUtil;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.INTLModules;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewMsgUtils {

    /**
     * Message types with no case here are only logged. Cases 106, 116 and 108 ignore
     * userObserverId and send to fixed observer ids 103, 903 and 902 instead.
     */
    public static void handleMsg(int msgType, String jsonMsg, String url, String extraJson) {
        INTLLog.i("msgType=" + msgType + ", jsonMsg=" + jsonMsg + ", url=" + url + ", extraJson=" + extraJson);

        int userObserverId = IT.getJsonInt(extraJson, "INTL_KEY_OBSERVER_ID");
        int methodId = IT.getJsonInt(extraJson, "INTL_KEY_METHOD_ID");
        // seqID is passed on unchanged, except in cases 116 and 108, which create a new sequence
        // id.
        String seqID = IT.getJsonString(extraJson, "INTL_KEY_SEQ_ID");

        switch (msgType) {
            case WebViewActivity.MSG_CLOSE: {
                INTLWebViewRet ret = new INTLWebViewRet();
                ret.msg_type_ = 100;
                ret.ret_code_ = 0;
                ret.ret_msg_ = "close webview";
                // For example, a methodId of -1 becomes 301, while 7 stays 7.
                ret.method_id_ = methodId == -1
                        ? 301 : methodId;  // 值为-1时 使用默认方法id值
                ret.extra_json_ = extraJson;
                pluginRetCallback(userObserverId, ret, seqID);
                // The close, error and app-installed cases also stop the keep-alive service after
                // sending their callback.
                WebViewUtil.stopKeepAliveService();
                break;
            }
            case WebViewActivity.MSG_ERROR: {
                INTLWebViewRet ret = new INTLWebViewRet();
                ret.msg_type_ = 109;
                ret.ret_code_ = 1501;
                ret.ret_msg_ = jsonMsg;
                // The error result always uses method id 301, whatever methodId holds, and carries
                // no extraJson.
                ret.method_id_ = 301;
                pluginRetCallback(userObserverId, ret, seqID);
                WebViewUtil.stopKeepAliveService();
                break;
            }
            case 106: {
                INTLLog.i("RealName notify:" + jsonMsg);
                INTLResult ret = fromH5AuthResult(jsonMsg);
                // The auth result goes to observer 103, not to the caller's observer id.
                pluginRetCallback(103, ret, seqID);
                break;
            }
            case 111:
            case 113: {
                INTLWebViewRet ret = new INTLWebViewRet();
                ret.msg_type_ = msgType;
                ret.msg_json_data_ = jsonMsg;
                // 值为-1时 使用默认方法id值
                ret.method_id_ = methodId == -1 ?
                        303 : methodId;
                ret.extra_json_ = extraJson;

                // Both branches deliver the same msg_json_data_; only the return code (19 or 0)
                // and the message differ.
                boolean isInWhiteList = IT.isWhitelistedUrl(url);
                if (!isInWhiteList) {
                    ret.ret_code_ = 19;
                    ret.ret_msg_ = "url not permitted to access INTL";
                } else {
                    ret.ret_code_ = 0;
                    ret.ret_msg_ = "js send result";
                }

                pluginRetCallback(userObserverId, ret, seqID);
                break;
            }
            case 102:
            case 103: {
                processWebViewShare(seqID, msgType, jsonMsg);
                break;
            }
            case 114: {
                boolean isInstalled = IT.isAppInstalledNative(jsonMsg);

                INTLWebViewRet ret = new INTLWebViewRet();
                ret.msg_type_ = 114;
                ret.msg_json_data_ = jsonMsg;
                ret.ret_code_ = 0;
                // ret_msg_ carries the install check as the text "true" or "false".
                ret.ret_msg_ = String.valueOf(isInstalled);
                ret.method_id_ = 306;
                pluginRetCallback(userObserverId, ret, seqID);
                WebViewUtil.stopKeepAliveService();
                break;
            }
            case 116: {
                INTLLog.i("real name verify notify:" + jsonMsg);
                try {
                    JSONObject response = new JSONObject(jsonMsg);
                    // A missing or non-boolean "status" throws JSONException, so no callback is
                    // sent at all.
                    final boolean status = response.getBoolean("status");
                    INTLResult ret = new INTLResult(916, status ? 0 : -1);
                    if (status) {
                        // When status is true but "birthday" is missing, getString throws and the
                        // callback is skipped.
                        ret.ret_msg_ = response.getString("birthday");
                    }
                    pluginRetCallback(903, ret, IT.createSequenceId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 121:{
                INTLWebViewRet ret = new INTLWebViewRet();
                ret.msg_type_ = 121;
                ret.msg_json_data_ = jsonMsg;
                ret.ret_code_ = 0;
                ret.ret_msg_ = "js call captcha result";
                // The method id defaults to 303, as in cases 111 and 113, but this result carries
                // no extra_json_.
                ret.method_id_ = methodId == -1
                        ? 303 : methodId;
                pluginRetCallback(userObserverId, ret, seqID);
                break;
            }
            case 101:{
                INTLWebViewRet ret = new INTLWebViewRet();
                ret.msg_type_ = 101;
                ret.msg_json_data_ = jsonMsg;
                ret.ret_code_ = 0;
                ret.ret_msg_ = "js call webview nativie";
                ret.method_id_ = 303;
                pluginRetCallback(userObserverId, ret, seqID);
                break;
            }
            case 108: {
                INTLLog.i("CREDITCARD_CHECKOUT notify:" + jsonMsg);
                try {
                    JSONObject response = new JSONObject(jsonMsg);
                    // This case reads the key "Status" with a capital S, unlike case 116.
                    final boolean status = response.getBoolean("Status");
                    INTLResult ret = new INTLResult(909, status ? 0 : -1);
                    pluginRetCallback(902, ret, IT.createSequenceId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

        }
    }

    private static INTLResult fromH5AuthResult(String jsonMsg) {
        // For example, flag 0 gives INTLResult(0), while flag 3 gives INTLResult(20, 3, desc),
        // with desc read from the same JSON.
        int flag = IT.getJsonInt(jsonMsg, "flag");
        if(flag == 0) {
            return new INTLResult(0);
        }
        return new INTLResult(20, flag, IT.getJsonString(jsonMsg, "desc"));
    }

    /**
     * shareType is the msgType (102 or 103) that handleMsg passed in. Failures report through
     * onJniNotify, and success reports to observer 305.
     */
    private static void processWebViewShare(String seqID, int shareType, String message) {
        String channel = IT.getJsonString(message, "channel");
        boolean notificationOnly = IT.getJsonBoolean(message, "isToastShow");
        int fromType = IT.getJsonInt(message, "from_key");
        String sourceDescription = IT.getJsonString(message, "desc");

        // For example, channel "Foo" gives com.fenvitix.friend.FooFriend. A missing channel key
        // yields whatever getJsonString returns, formatted into the name.
        String friendClassName = String.format("com.fenvitix.friend.%sFriend", channel);
        INTLLog.i("packageName:" + friendClassName);

        // A null result means no class for this channel could be loaded, and this is reported with
        // code 15.
        FriendInterface friend = (FriendInterface) INTLModules.getInstance().getChannelInstance(FriendInterface.class, friendClassName, seqID, false);
        if(friend == null) {
            INTLLog.e("no plugin (" + friendClassName + ") include!");
            onJniNotify(seqID, notificationOnly, new INTLWebViewRet(15));
            return;
        }
        INTLFriendReqInfo info;
        try {
            // The request is built from the raw message, then serialized and parsed again so that
            // channel, fromType, shareType and description can be added as extra keys.
            info = new INTLFriendReqInfo(message);
            String infoStr = info.toJSONString();
            JSONObject json = new JSONObject(infoStr);
            json.put("channel", channel);
            json.put("fromType", fromType);
            json.put("shareType", shareType);
            json.put("description", sourceDescription);

            INTLWebViewRet shareRet = new INTLWebViewRet();
            // On success only extra_json_ is set on the result, so its other fields keep their
            // constructor defaults.
            shareRet.extra_json_ = json.toString();
            pluginRetCallback(305, shareRet, seqID);
        } catch (JSONException ex) {
            INTLLog.e("parse INTLFriendReqInfo with json(" + message + ") error!");
            // A parse failure is reported with code 11 through the same path as a missing plugin.
            onJniNotify(seqID, notificationOnly, new INTLWebViewRet(11));
        }
    }

    /**
     * When notifyFlag (the message's isToastShow) is true, the result is shown only as a toast and
     * no observer is called. Otherwise it is sent to observer 301 with method id 304.
     */
    private static void onJniNotify(String seqID, boolean notifyFlag, final INTLWebViewRet result) {
        if(notifyFlag) {
            final Activity activity = INTLSDK.getActivity();
            if(activity != null) {
                // The toast is posted with runOnUiThread because this method can run on a thread
                // other than the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareManager.showToast(activity.getApplicationContext(), result.ret_code_);
                    }
                });
            } else {
                // Without an activity the result is dropped after this log line.
                INTLLog.e("INTLSDK.getActivity() return null");
            }
        } else {
            INTLLog.i("WebViewIPCActivity onJniResult:" + result.toString());
            result.method_id_ = 304;
            pluginRetCallback(301, result, seqID);
        }
    }

    /**
     * Every Throwable, including Errors, is caught and printed here. This keeps a failing observer
     * from throwing back into handleMsg or the share path.
     */
    private static void pluginRetCallback(int observerId, INTLResult ret, String seqId) {
        try {
            IT.onPluginRetCallback(observerId, ret, seqId);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }
}
