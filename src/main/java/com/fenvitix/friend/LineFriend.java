/*
 * Connects the friend interface to the Line messaging app, but only for sending text or image
 * messages through Line's share picker. share and queryFriends only report return code 7, and both
 * backend and channel-uid checks return false. sendMessage checks that an activity is cached and
 * that the request carries the field its type needs, then hands off to sendToLine. sendToLine
 * picks the Line activity to target from the installed app's version name and builds an
 * ACTION_SEND intent. Text is sent at once; an image is fetched asynchronously through
 * IT.queryBitmap, written out as a PNG and shared through a FileProvider URI.
 */
package com.fenvitix.friend;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.common.LineUtil;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LineFriend implements FriendInterface {

    /**
     * Package looked up through PackageManager both to detect that Line is installed and to read
     * its version name.
     */
    private static final String LINE_PACKAGE_NAME = "jp.naver.line.android";
    /**
     * getLineComponentName picks among these three targets by version: major below 8 uses this
     * one, 8 up to 11.0 uses the 8_0_0 one, and 11.1 or later uses the 11_1_0 one.
     */
    private static final String LINE_SELECT_CHAT_ACTIVITY_0 = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
    private static final String LINE_SELECT_CHAT_ACTIVITY_8_0_0 = "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity";
    private static final String LINE_SELECT_CHAT_ACTIVITY_11_1_0 = "com.linecorp.line.share.common.view.FullPickerLaunchActivity";

    /**
     * Appended to the host application's package name to form the FileProvider authority; the host
     * must declare a provider with that exact authority, or getUriForFile throws and the image
     * share fails with code 3.
     */
    private static final String LINE_FILE_PROVIDER = ".line.provider";

    public LineFriend(String seq_id) {
        INTLLog.i("[ " + seq_id + "]  Line Friend initialize start ");
        IT.reportPlugin("INTLLine", "1.23.00.601", "Line", LineUtil.getLineSDKVersion(seq_id), seq_id);
    }

    /**
     * Returns false for every type, so no request type is reported as backend-supported.
     */
    @Override
    public boolean isBackendSupported(INTLBaseParams base_params, int type) {
        return false;
    }

    @Override
    public void share(INTLBaseParams base_params, INTLFriendReqInfo req_info) {
        INTLLog.i("[ " + base_params.seq_id_ + " ] Line share is not support, with args reqInfo : " +
                req_info.toString());
        INTLResult result = new INTLResult(base_params.method_id_, 7);
        IT.onPluginRetCallback(201, result, base_params.seq_id_);
    }

    @Override
    public void sendMessage(INTLBaseParams base_params, INTLFriendReqInfo req_info) {
        INTLLog.i("[ " + base_params.seq_id_ + " ] Line sendMessage with args reqInfo : " + req_info.toString());

        String seq_id_ = base_params.seq_id_;
        int type = req_info.type_;
        // With no cached activity there is nothing to start the share from, so it fails early with
        // code 11 on observer 201.
        if (null == INTLSDK.getActivity()) {
            INTLResult result = new INTLResult(base_params.method_id_, 11, -1, "ActivityCached or reqInfo is null");
            IT.onPluginRetCallback(201, result, seq_id_);
            INTLLog.e("[ " + seq_id_ + " ] Line sendMessage fail, ActivityCached or reqInfo is null");
            return;
        }

        // Type 10000 (text) needs a non-empty description and type 10002 (image) a non-empty image
        // path; the title is not checked. Any other type gets code 7, so only these two types
        // reach sendToLine.
        switch (type) {
            case 10000:
                if (EmptyUtils.isEmpty(req_info.description_)) {
                    INTLResult result = new INTLResult(base_params.method_id_, 11, -1, "");
                    IT.onPluginRetCallback(201, result, seq_id_);
                    INTLLog.e("[ " + seq_id_ + " ] Line sendMessage text failed, reqInfo.desc is null");
                    return;
                }
                break;
            case 10002:
                if (EmptyUtils.isEmpty(req_info.image_path_)) {
                    INTLResult result = new INTLResult(base_params.method_id_, 11, -1, "");
                    IT.onPluginRetCallback(201, result, seq_id_);
                    INTLLog.e("[ " + seq_id_ + " ] Line sendMessage image failed, reqInfo.imagePath is null");
                    return;
                }
                break;
            default:
                INTLResult result = new INTLResult(base_params.method_id_, 7, -1, "");
                IT.onPluginRetCallback(201, result, seq_id_);
                INTLLog.w("[ " + seq_id_ + " ] Line sendMessage type not support " + req_info.type_);
                return;
        }
        sendToLine(req_info, seq_id_, 201, base_params.method_id_);
    }

    @Override
    public boolean needChannelUid(INTLBaseParams base_params, INTLFriendReqInfo req_info) {
        return false;
    }

    @Override
    public void queryFriends(INTLBaseParams base_params, int page, int count, boolean isInGame) {
        INTLLog.e("[ " + base_params.seq_id_ + " ] not support queryFriends");
        INTLFriendResult query_friends_result = null;
        try {
            query_friends_result = new INTLFriendResult(new JSONObject());
            query_friends_result.ret_code_ = 7;
            query_friends_result.ret_msg_ = IT.getRetMsg(query_friends_result.ret_code_);
            query_friends_result.method_id_ = base_params.method_id_;
        } catch (JSONException e) {
            INTLLog.e("[ " + base_params.seq_id_ + " ] queryFriends json exception");
        }
        IT.onPluginRetCallback(202, query_friends_result, base_params.seq_id_);
    }

    /**
     * observer_id and methodID are copied into every result sent from here so the caller can match
     * it to its request; the parameters are final because the anonymous bitmap callback captures
     * them.
     */
    private void sendToLine(final INTLFriendReqInfo reqInfo, final String seq_id, final int observer_id, final int methodID) {
        INTLLog.i("[ " + seq_id + " ] sendToLine is start with observerID : " + observer_id + ", info : " + reqInfo.toString());
        ComponentName componentName = getLineComponentName(seq_id);
        // A null component means Line is missing or its version name could not be parsed, and both
        // are reported as code 15.
        if (null == componentName) {
            INTLResult result = new INTLResult(methodID, 15, -1, "");
            IT.onPluginRetCallback(observer_id, result, seq_id);
            INTLLog.w("[ " + seq_id + " ] Line sendMessage image failed, need Line app installed");
            return;
        }
        INTLLog.i("[" + seq_id + "] line component name : " + componentName);
        final Intent intent = new Intent();
        // Read and write URI grants are set before the type is known, so the image URI added later
        // inside the async callback carries them to Line.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_SEND);
        // The explicit component makes the chooser point straight at the chosen Line activity.
        intent.setComponent(componentName);
        switch (reqInfo.type_) {
            case 10000:
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, reqInfo.title_);
                intent.putExtra(Intent.EXTRA_TEXT, reqInfo.description_);
                // Success is reported as soon as startActivity returns, not after the user
                // actually sends the message.
                INTLSDK.getActivity().startActivity(Intent.createChooser(intent, "SendToLine"));
                INTLLog.i("[ " + seq_id + " ] Line send with text success");
                INTLResult success_result = new INTLResult(methodID, 0, 0, "");
                IT.onPluginRetCallback(observer_id, success_result, seq_id);
                break;
            case 10002:
                // The bitmap arrives asynchronously in a map keyed by path, so the same final
                // intent is finished and started later in onNotify; errors come through onResult
                // instead.
                IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>(seq_id) {
                    @Override
                    public void onNotify(HashMap<String, Bitmap> map) {
                        // Either an empty map or no entry for this exact image_path_ key fails
                        // with code 11.
                        if (EmptyUtils.isEmpty(map) || null == map.get(reqInfo.image_path_)) {
                            INTLLog.e("[ " + seq_id + " ] failed to deal image:" + reqInfo.image_path_);
                            INTLResult error_result = new INTLResult(methodID, 11, -1, "failed to deal image");
                            IT.onPluginRetCallback(observer_id, error_result, seq_id);
                            return;
                        }

                        FileOutputStream outputStream = null;
                        try {
                            Bitmap bitmap = map.get(reqInfo.image_path_);
                            // Images are written under a "line-share" storage directory; if none
                            // is available, it fails with code 3 and nothing is written.
                            File storagePath = IT.getStoragePath(INTLSDK.getActivity(), "line-share");
                            if (null == storagePath) {
                                INTLLog.e("[ " + seq_id + " ] failed to save image : " + reqInfo.image_path_);
                                INTLResult save_fail_result = new INTLResult(methodID, 3, -1, "failed to save image");
                                IT.onPluginRetCallback(observer_id, save_fail_result, seq_id);
                                return;
                            }
                            // Using the millisecond timestamp as the file name gives successive
                            // shares distinct files unless two fall in the same millisecond.
                            File filePath = new File(storagePath, System.currentTimeMillis() + ".png");
                            outputStream = new FileOutputStream(filePath);
                            // PNG is lossless, so the quality value of 100 has no effect; a false
                            // return means the bitmap was not written.
                            boolean compressFlag = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                            if (compressFlag) {
                                // For a host package "com.example.game" the authority becomes
                                // "com.example.game.line.provider".
                                String providerAuth = INTLSDK.getActivity().getApplication().getPackageName() + LINE_FILE_PROVIDER;
                                INTLLog.i("[ " + seq_id + " ] providerAuth path : " + providerAuth);
                                Uri imageUri = FileProvider.getUriForFile(INTLSDK.getActivity(), providerAuth, filePath);
                                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                intent.setType("image/*");
                                INTLLog.i("[ " + seq_id + " ] Line send with image success");
                                INTLSDK.getActivity().startActivity(Intent.createChooser(intent, "SendToLine"));
                                INTLResult success_result = new INTLResult(methodID, 0, 0, "");
                                IT.onPluginRetCallback(observer_id, success_result, seq_id);
                            } else {
                                INTLLog.e("[ " + seq_id + " ] save bitmap fail");
                                INTLResult save_fail_result = new INTLResult(methodID, 3, -1, "save bitmap fail");
                                IT.onPluginRetCallback(observer_id, save_fail_result, seq_id);
                            }
                        } catch (Exception e) {
                            INTLLog.e("[ " + seq_id + " ] compress bitmap fail : " + e.getMessage());
                            INTLResult failResult = new INTLResult(methodID, 3, -1, "compress bitmap fail");
                            IT.onPluginRetCallback(observer_id, failResult, seq_id);
                        } finally {
                            // The stream is closed even after a failure; an error while closing is
                            // only logged, because a result has already been reported.
                            if (null != outputStream) {
                                try {
                                    outputStream.close();
                                } catch (Exception e) {
                                    INTLLog.e("[ " + seq_id + " ] close output stream error : " + e.getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onResult(INTLResult error) {
                        INTLLog.i("[ " + seq_id + " ] queryBitmap onResult : " + error.toString());
                        // The method id is overwritten so the error carries the id of this call
                        // before it goes to the caller's observer.
                        error.method_id_ = methodID;
                        IT.onPluginRetCallback(observer_id, error, seq_id);
                    }
                }, reqInfo.image_path_);
                break;
            default:
                INTLLog.e("[ " + seq_id + " ] ,no support for Line sendMessage type : " + reqInfo.type_);
                INTLResult noResult = new INTLResult(methodID, 7);
                IT.onPluginRetCallback(observer_id, noResult, seq_id);
                break;
        }
    }

    /**
     * Only the leading numeric parts of versionName are read: "7.9.1" gives major 7 and the oldest
     * activity, "10.2.0" and "11.0.3" give the 8_0_0 activity, and "11.1.0" or "12.0" give the
     * 11_1_0 activity. Any failure returns null.
     */
    private ComponentName getLineComponentName(String seq_id) {
        ComponentName componentName = null;
        try {
            PackageInfo packageInfo = INTLSDK.getActivity().getPackageManager().getPackageInfo(LINE_PACKAGE_NAME, 0);
            if (packageInfo != null) {
                String versionNum = packageInfo.versionName;
                INTLLog.i("[ " + seq_id + " ] Line APP Version is : " + versionNum);
                String[] versionNumArr = versionNum.split("\\.");
                // split can return an empty array, for example when the version name is only dots,
                // so that case is treated as unknown.
                if (versionNumArr.length == 0) return null;
                int version = Integer.parseInt(versionNumArr[0]);
                if (version < 8) {
                    componentName = new ComponentName(LINE_PACKAGE_NAME, LINE_SELECT_CHAT_ACTIVITY_0);
                } else if (version > 11) {
                    componentName = new ComponentName(LINE_PACKAGE_NAME, LINE_SELECT_CHAT_ACTIVITY_11_1_0);
                } else {
                    if (version == 11) {
                        // A bare "11" with no minor part cannot be placed on either side of 11.1,
                        // so it returns null.
                        if (versionNumArr.length <= 1) return null;
                        int secVersion = Integer.parseInt(versionNumArr[1]);
                        if (secVersion >= 1) {
                            componentName = new ComponentName(LINE_PACKAGE_NAME, LINE_SELECT_CHAT_ACTIVITY_11_1_0);
                        } else {
                            componentName = new ComponentName(LINE_PACKAGE_NAME, LINE_SELECT_CHAT_ACTIVITY_8_0_0);
                        }
                    } else {
                        componentName = new ComponentName(LINE_PACKAGE_NAME, LINE_SELECT_CHAT_ACTIVITY_8_0_0);
                    }
                }
            } else {
                INTLLog.e("[ " + seq_id + " ] PackageInfo is null! ");
            }
        } catch (PackageManager.NameNotFoundException e) {
            INTLLog.e("[" + seq_id + "] getLineComponentName jp.naver.line.android NameNotFoundException : " + e.getMessage());
        } catch (Exception e) {
            INTLLog.e("[" + seq_id + "] getLineComponentName catch exception : " + e.getMessage());
        }

        return componentName;
    }
}
