/*
 * Routes share, send and invite requests from the SDK's friend interface to Facebook dialogs and
 * gaming uploaders, and reports each outcome through IT.onPluginRetCallback keyed by the request's
 * sequence id. share and sendMessage pick a path from reqInfo.type_ and the "mode" value in
 * extra_json_. The dialog path first builds a ShareContent (asynchronously for images) and then
 * opens a ShareDialog or MessageDialog chosen by the method id. Every dialog registers its result
 * callback on the one CallbackManager field, and addFBFriendCallBackToMessageQueue must run before
 * a dialog shows so the activity result is fed back into that manager. Validation failures,
 * cancels and errors are reported as result codes rather than thrown.
 */
package com.fenvitix.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.gamingservices.GamingImageUploader;
import com.facebook.gamingservices.GamingVideoUploader;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.fenvitix.FacebookLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.common.FacebookUtil;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook implementation of FriendInterface; queryFriends, isBackendSupported and needChannelUid
 * answer locally with fixed values instead of calling Facebook.
 */
public class FacebookFriend implements FriendInterface {
    /**
     * Report type passed to IT.reportLog, which invite calls right after its dialog is shown.
     */
    private final String FACEBOOK_FRIEND_REPORT_TYPE = "FacebookFriend";

    /**
     * Package checked with INTLTools.isAppInstalled before an image or video is shared under
     * method 201; when it is missing the request is rejected with code 15.
     */
    private final String FB_PACKAGE_NAME = "com.facebook.katana";
    /**
     * Package checked before a link is sent under method 202; when it is missing the request is
     * rejected with code 15.
     */
    private final String MESSENGER_PACKAGE_NAME = "com.facebook.orca";
    // facebook call back manager
    private CallbackManager mCallbackManager = null;

    //facebook invite, record the type for invite
    private final String FACEBOOK_INVITE_TYPE = "inviteType";
    /**
     * Compared with the "inviteType" value in extra_json_; when equal, invite sends to the ids in
     * "userList" instead of filtering the picker to people who do not use the app.
     */
    private final String FACEBOOK_INVITE_BATCH = "batch";

    //facebook invite, userList
    private final String FACEBOOK_INVITE_USER_LIST = "userList";
    /**
     * Key of the array that invite puts into the result's extra_json_ on success, for example
     * {"RequestRecipients":["111","222"]}.
     */
    private final String FACEBOOK_INVITE_RESULT_PEOPLE_JSON_NAME = "RequestRecipients";

    // facebook Taggable People List,
    private final String FACEBOOK_TAGGABLE_PEOPLE_LIST = "friends";
    // facebook hash tag
    private final String FACEBOOK_TAGGABLE_HASH_TAG = "hashtag";


    //facebook invite, mode
    private final String FACEBOOK_INVITE_MODE_KEY = "mode";
    /**
     * Values of "mode" in extra_json_ for sendMessage type 10003: 1 opens FriendFinderDialog, any
     * other value takes the game request invite.
     */
    private final int FACEBOOK_INVITE_CLASSIC = 0;
    private final int FACEBOOK_INVITE_PLAYER_FINDER = 1;

    //facebook share, mode like share or video for gaming
    private final String FACEBOOK_SHARE_MODE_KEY = "mode";
    /**
     * Values of "mode" in extra_json_ for share types 10002 and 10004: 1 sends the media through
     * the gaming uploaders, any other value goes through ShareDialog.
     */
    private final int FACEBOOK_SHARE_CLASSIC = 0;
    private final int FACEBOOK_SHARE_FOR_GAMING = 1;

    /**
     * Application context of the activity current at construction; it is used only for the
     * installed-app checks in createFacebookLinkOrImageContent.
     */
    private Context mCurCtx = null;

    /**
     * Calls INTLSDK.getActivityCur() directly, so a current activity must exist when the instance
     * is created.
     */
    public FacebookFriend(String seq) {
        INTLLog.i("[" + seq + "] FacebookFriend init");
        mCurCtx = INTLSDK.getActivityCur().getApplicationContext();

        FacebookUtil.initialize(seq);

        // The field is always null at this point, so each instance creates its own
        // CallbackManager; every dialog opened later registers on it, and the handler from
        // addFBFriendCallBackToMessageQueue feeds activity results into it.
        if (mCallbackManager == null)
            mCallbackManager = CallbackManager.Factory.create();
    }

    /**
     * @param baseParams
     * @param reqInfo 需要分享的具体信息
     */
    @Override
    public void share(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[" + baseParams.seq_id_ + "] with args reqInfo : " + reqInfo.toString());
        // Type 10001 needs link_, 10002 needs image_path_ and 10004 needs media_path_, as checked
        // in createFacebookLinkOrImageContent. For example type 10004 with extra_json_ {"mode":1}
        // goes to GamingVideoUploader, while {"mode":0} builds ShareVideoContent for a
        // ShareDialog. The method id is passed through unchanged, and sendOrShareLinkOrIMG accepts
        // only 201, 202, 304, 305 and 307.
        switch (reqInfo.type_) {
            case 10002:
            case 10004:
                if (IT.getJsonInt(reqInfo.extra_json_, FACEBOOK_SHARE_MODE_KEY) == FACEBOOK_SHARE_FOR_GAMING) {
                    shareImgOrVideoForGaming(baseParams, reqInfo);
                } else {
                    sendOrShareLinkOrIMG(baseParams.method_id_, reqInfo, baseParams.seq_id_, 201);
                }
                break;
            case 10001:
                sendOrShareLinkOrIMG(baseParams.method_id_, reqInfo, baseParams.seq_id_, 201);
                break;
            // Unsupported types report code 7 tagged with method id 201 and open no dialog.
            default:
                INTLLog.w("[" + baseParams.seq_id_ + "] ,no support for facebook share type : " + reqInfo.type_);
                IT.onPluginRetCallback(201, new INTLResult(201, 7), baseParams.seq_id_);
                break;
        }
    }


    /**
     * @param baseParams
     * @param reqInfo 需要send的具体信息
     */
    @Override
    public void sendMessage(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[" + baseParams.seq_id_ + "] with args reqInfo : " + reqInfo.toString());
        // For type 10001 the method id later picks MessageDialog (202, 305) or ShareDialog (201,
        // 304, 307) in sendOrShareLinkOrIMG.
        switch (reqInfo.type_) {
            case 10001:
                sendOrShareLinkOrIMG(baseParams.method_id_, reqInfo, baseParams.seq_id_, 201);
                break;
            case 10003:
                // Type 10003 is an invite; only mode 1 selects the player finder, so a missing or
                // other mode falls through to the game request dialog.
                if (IT.getJsonInt(reqInfo.extra_json_, FACEBOOK_INVITE_MODE_KEY) == FACEBOOK_INVITE_PLAYER_FINDER) {
                    playerFinder(baseParams);
                } else
                    invite(baseParams, reqInfo);
                break;
            default:
                INTLLog.w("[ " + baseParams.seq_id_ + " ] no support for facebook sendMessage type : " + reqInfo.type_);
                // Same code 7 as share uses for unsupported types, but tagged with method id 202.
                IT.onPluginRetCallback(201, new INTLResult(202, 7), baseParams.seq_id_);
                break;
        }
    }

    /**
     * 查询好友列表的时候PluginID为202！！！！
     * 这个接口是后台存档接口不需要实现这个类！
     *
     * @param baseParams
     * @param page
     * @param pageSize
     * @param fromGameFirst
     */
    @Override
    public void queryFriends(INTLBaseParams baseParams, int page, int pageSize, boolean fromGameFirst) {
        // Runs no query: it always reports code 7 with method id 203 on observer 202, so a caller
        // asking this channel for friends gets an unsupported result.
        INTLLog.w("[" + baseParams.seq_id_ + "] queryFriends is backend interface, it should not execute here");
        INTLFriendResult mFriendResult = new INTLFriendResult();
        mFriendResult.ret_code_ = 7;
        mFriendResult.ret_msg_ = IT.getRetMsg(mFriendResult.ret_code_);
        mFriendResult.method_id_ = 203;
        IT.onPluginRetCallback(202, mFriendResult, baseParams.seq_id_);
    }

    /**
     * @param methodID
     * @param reqInfo     分享或发送的具体信息
     * @param sequenceID
     * @param observerID      附带的使用者信息
     */
    private void sendOrShareLinkOrIMG(final int methodID, final INTLFriendReqInfo reqInfo, final String sequenceID, final int observerID) {
        INTLLog.i("[" + sequenceID + "] with args methodID : " + methodID + ", reqInfo : " + reqInfo);
        // Content building answers through this callback: onNotify with the built content, or
        // onResult with a failure that is forwarded unchanged to the observer.
        createFacebookLinkOrImageContent(methodID, reqInfo, sequenceID, new INTLInnerCallback<ShareContent>() {

            @Override
            public void onNotify(ShareContent shareContent) {
                // A null content is reported as code 3 and no dialog is created.
                if (shareContent == null) {
                    INTLLog.w("[" + methodID + "] the shareContent is null, please check !");
                    IT.onPluginRetCallback(observerID, new INTLResult(methodID, 3, 3, "the shareContent is null, please check !"), sequenceID);
                    return;
                }

                ShareDialog mShareDialog = null;
                MessageDialog mMessageDialog = null;
                // Picks the dialog type by method id; afterwards only one of the two dialogs is
                // non-null, and the second switch below dereferences the matching one, so both
                // switches must list the same method ids.
                switch (methodID) {

                    case 305:
                    case 202:
                        Activity messageActivity = INTLSDK.getActivityCur();
                        mMessageDialog = new MessageDialog(messageActivity);
                        break;
                    case 307:
                    case 304:
                    case 201:
                        Activity shareActivity = INTLSDK.getActivityCur();
                        mShareDialog = new ShareDialog(shareActivity);
                        break;
                    default:
                        // An unlisted method id ends here with code 7, after the content was built
                        // but before any callback is registered.
                        INTLLog.w("[" + sequenceID + "] sendOrShareLinkOrIMG not support methodID : " + methodID);
                        IT.onPluginRetCallback(observerID, new INTLResult(methodID, 7, 7, "sendOrShareLinkOrIMG not support methodID: " + methodID), sequenceID);
                        return;
                }

                final ShareDialog finalSd = mShareDialog;
                final MessageDialog finalMd = mMessageDialog;
                // One callback serves both dialog types and maps each outcome to a result: cancel
                // gives code 2, success gives 0, and an error gives 9999 with third-party code -1
                // and the SDK message.
                FacebookCallback<Sharer.Result> mCallBack = new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onCancel() {
                        INTLLog.i("[" + sequenceID + "] sendOrShareLinkOrIMG methodID : " + methodID + " , onCancel called");
                        INTLResult mResult = new INTLResult(methodID, 2);
                        mResult.ret_msg_ = IT.getRetMsg(mResult.ret_code_);
                        IT.onPluginRetCallback(observerID, mResult, sequenceID);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // temp solution: 如果Facebook sdk的版本是12.3.0就将UnknownError 当作成功.
                        if ("UnknownError".equals(e.getMessage()) && "12.3.0".equals(FacebookSdk.getSdkVersion())) {
                            IT.onPluginRetCallback(observerID, new INTLResult(methodID, 0, 0), sequenceID);
                        } else {
                            INTLLog.i("[" + sequenceID + "] sendOrShareLinkOrIMG methodID : " + methodID + " , onError called, error : " + e.toString());
                            IT.onPluginRetCallback(observerID, new INTLResult(methodID, 9999, -1, e.getMessage()), sequenceID);
                        }
                    }

                    @Override
                    public void onSuccess(Sharer.Result result) {
                        INTLLog.i("[" + sequenceID + "] sendOrShareLinkOrIMG methodID : " + methodID + " , onSuccess called, result :  " + result.toString());
                        IT.onPluginRetCallback(observerID, new INTLResult(methodID, 0, 0), sequenceID);
                    }
                };

                switch (methodID) {

                    case 305:
                    case 202:
                        // The callback is registered before canShow, but the queue entry is added
                        // only when the dialog will actually show, immediately before show, so the
                        // activity result is routed back to mCallbackManager.
                        finalMd.registerCallback(mCallbackManager, mCallBack);
                        if (finalMd.canShow(shareContent)) {
                            addFBFriendCallBackToMessageQueue(sequenceID);
                            finalMd.show(shareContent);
                        } else {
                            // When the dialog cannot show, the registered callback never fires, so
                            // the failure is reported here as 9999 instead.
                            INTLLog.w("[" + sequenceID + "] facebook share or send dialog can not show now");
                            IT.onPluginRetCallback(observerID, new INTLResult(methodID, 9999, -1, "share or send dialog can not show now"), sequenceID);
                            return;
                        }
                        break;
                    case 307:
                    case 304:
                    case 201:
                        finalSd.registerCallback(mCallbackManager, mCallBack);
                        if (finalSd.canShow(shareContent)) {
                            addFBFriendCallBackToMessageQueue(sequenceID);
                            finalSd.show(shareContent);
                        } else {
                            INTLLog.w("[" + sequenceID + "] facebook share or send dialog can not show now");
                            IT.onPluginRetCallback(observerID, new INTLResult(methodID, 9999, -1, "share or send dialog can not show now"), sequenceID);
                            return;
                        }
                        break;
                }

            }

            @Override
            public void onResult(INTLResult result) {
                INTLLog.w("[" + sequenceID + "] INTLInnerCallback onResult : " + result);
                IT.onPluginRetCallback(observerID, result, sequenceID);
            }
        });
    }


    /**
     * Builds the ShareContent for reqInfo.type_: link content from link_, photo content from a
     * bitmap looked up by image_path_, or video content from a local file Uri for media_path_.
     * Link and video content are delivered synchronously; photo content is delivered later from
     * inside the IT.queryBitmap callback. People tags and a hashtag are added only when methodID
     * is 201.
     */
    private void createFacebookLinkOrImageContent(final int methodID, final INTLFriendReqInfo reqInfo, final String sequenceID, final INTLInnerCallback<ShareContent> callback) {
        INTLLog.i("[" + sequenceID + "] with args methodID : " + methodID + ", reqInfo : " + reqInfo);
        if (reqInfo.type_ == 10001) {
            // An empty link fails with code 11 through callback.onResult, which the caller
            // forwards to its observer.
            if (!EmptyUtils.isNonEmpty(reqInfo.link_)) {
                INTLLog.w("[" + sequenceID + "] the link is null when share/send link, please check!");
                callback.onResult(new INTLResult(methodID, 11, 11, "the link is null when share/send link, please check!"));
                return;
            }
            // This rejection goes straight to observer 201 rather than through callback, so
            // neither onNotify nor onResult of the caller runs for it; the install checks below
            // behave the same way.
            if (methodID == 202 && !INTLTools.isAppInstalled(mCurCtx, MESSENGER_PACKAGE_NAME)) {
                INTLLog.w("[" + sequenceID + "] need Messenger installed or login!");
                IT.onPluginRetCallback(201, new INTLResult(methodID, 15, -1, "need Messenger installed or login!"), sequenceID);
                return;
            }
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            builder.setContentUrl(Uri.parse(reqInfo.link_));
            // For example method 201 with extra_json_ {"friends":["111"],"hashtag":"#game"} gets
            // one tagged person and a hashtag, while method 202 sends just the link.
            if (methodID == 201) {
                setShareTaggablePeople(builder, reqInfo, sequenceID);
                setShareHashTag(builder, reqInfo, sequenceID);
            }
            callback.onNotify(builder.build());

        } else if (reqInfo.type_ == 10002) {
            if (!EmptyUtils.isNonEmpty(reqInfo.image_path_)) {
                INTLLog.w("[" + sequenceID + "] the imagePath is null when share/send image, please check!");
                callback.onResult(new INTLResult(methodID, 11, 11, "the imagePath is null when share/send image, please check!"));
                return;
            }
            // For images and videos the installed-app check runs only for method 201 and uses
            // FB_PACKAGE_NAME; other method ids skip it.
            if (methodID == 201 && !INTLTools.isAppInstalled(mCurCtx, FB_PACKAGE_NAME)) {
                INTLLog.w("[" + sequenceID + "] need Messenger installed or login!");
                IT.onPluginRetCallback(201, new INTLResult(methodID, 15, -1, "need Messenger installed or login!"), sequenceID);
                return;
            }
            SharePhotoContent.Builder photoContent = new SharePhotoContent.Builder();
            SharePhoto.Builder photoBuilder = new SharePhoto.Builder();
            // 这里直接传的是路径，需要查询到imagePath对应的Bitmap
            IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
                @Override
                public void onNotify(HashMap<String, Bitmap> bitmapMap) {
                    if (!EmptyUtils.isEmpty(bitmapMap) && bitmapMap.get(reqInfo.image_path_) != null && !bitmapMap.get(reqInfo.image_path_).isRecycled()) {
                        photoBuilder.setBitmap(bitmapMap.get(reqInfo.image_path_));
                        photoBuilder.setUserGenerated(true);
                        photoContent.addPhoto(photoBuilder.build());
                        if (methodID == 201) {
                            setShareTaggablePeople(photoContent, reqInfo, sequenceID);
                            setShareHashTag(photoContent, reqInfo, sequenceID);
                        }
                        callback.onNotify(photoContent.build());
                    } else {
                        INTLLog.w("[" + sequenceID + "] query bitmap onNotify: can't find imagePath: " + reqInfo.image_path_);
                        // A missing or recycled bitmap is reported as code 3 with third-party code
                        // -1, and no content is delivered.
                        callback.onResult(new INTLResult(methodID, 3, -1, "query bitmap onNotify, can't find imagePath : " + reqInfo.image_path_));
                    }
                }

                @Override
                public void onResult(INTLResult result) {
                    INTLLog.w("[" + sequenceID + "] query bitmap onResult, imagePath : " + reqInfo.image_path_ + ", message : " + result.third_msg_);
                    // The method id is overwritten so the query failure is reported under the
                    // caller's method rather than whatever the query set.
                    result.method_id_ = methodID;
                    callback.onResult(result);
                }
            }, reqInfo.image_path_);
        } else if (reqInfo.type_ == 10004) {
            if (!EmptyUtils.isNonEmpty(reqInfo.media_path_)) {
                INTLLog.w("[" + sequenceID + "] the mediaPath is null when share/send video, please check!");
                callback.onResult(new INTLResult(methodID, 11, 11, "the mediaPath is null when share/send video, please check!"));
                return;
            }
            if (methodID == 201 && !INTLTools.isAppInstalled(mCurCtx, FB_PACKAGE_NAME)) {
                INTLLog.w("[" + sequenceID + "] need Messenger installed or login!");
                IT.onPluginRetCallback(201, new INTLResult(methodID, 15, -1, "need Messenger installed or login!"), sequenceID);
                return;
            }
            // The path is wrapped as a file Uri without checking here that the file exists.
            File mFile = new File(reqInfo.media_path_);
            Uri mediaPathUri = Uri.fromFile(mFile);
            ShareVideo video = new ShareVideo.Builder()
                    .setLocalUrl(mediaPathUri)
                    .build();
            ShareVideoContent.Builder videoContent = new ShareVideoContent.Builder()
                    .setVideo(video);
            if (methodID == 201) {
                setShareTaggablePeople(videoContent, reqInfo, sequenceID);
                setShareHashTag(videoContent, reqInfo, sequenceID);
            }
            callback.onNotify(videoContent.build());
        } else {
            // Callers in this class pass only types 10001, 10002 and 10004, so any other type
            // reaching here fails with code 7.
            INTLLog.w("[" + sequenceID + "] not support type : " + reqInfo.type_);
            callback.onResult(new INTLResult(methodID, 7, 7, "not support type : " + reqInfo.type_));
        }
    }

    /**
     * Reads the "friends" array from extra_json_ and sets it as the people ids on the builder, for
     * example {"friends":["111","222"]} gives the list [111, 222]. A JSON parse failure, including
     * an empty extra_json_, is only logged, and the share goes on without tags.
     */
    private void setShareTaggablePeople(ShareContent.Builder mBuilder, INTLFriendReqInfo reqInfo, String sequenceID) {
        try {
            JSONObject object = new JSONObject(reqInfo.extra_json_);
            if (object.has(FACEBOOK_TAGGABLE_PEOPLE_LIST)) {
                JSONArray friends = object.getJSONArray(FACEBOOK_TAGGABLE_PEOPLE_LIST);
                List<String> peopleList = new ArrayList<>();
                for (int i = 0; i < friends.length(); i++) {
                    peopleList.add(friends.getString(i));
                }
                mBuilder.setPeopleIds(peopleList);
            } else {
                INTLLog.i("[" + sequenceID + "] friends is null, not set taggable people");
            }
        } catch (JSONException e) {
            INTLLog.w("[" + sequenceID + "] set share taggable people error for json exception, message : " + e.getMessage());
        }
    }

    /**
     * Sets a hashtag only when the "hashtag" key exists and its string is not empty:
     * {"hashtag":"#game"} sets "#game", {"hashtag":""} sets nothing, and a parse failure is only
     * logged so the share continues.
     */
    private void setShareHashTag(ShareContent.Builder mBuilder, INTLFriendReqInfo reqInfo, String sequenceID) {
        try {
            JSONObject object = new JSONObject(reqInfo.extra_json_);
            if (object.has(FACEBOOK_TAGGABLE_HASH_TAG)) {
                String hashStringInput = object.optString(FACEBOOK_TAGGABLE_HASH_TAG);
                if (!TextUtils.isEmpty(hashStringInput)) {
                    ShareHashtag hashTag = new ShareHashtag.Builder()
                            .setHashtag(hashStringInput)
                            .build();
                    mBuilder.setShareHashtag(hashTag);
                }
            } else {
                INTLLog.i("[" + sequenceID + "] hashtag is null");
            }
        } catch (JSONException e) {
            INTLLog.w("[" + sequenceID + "] set share hashtag error for json exception, message : " + e.getMessage());
        }
    }

    /**
     * @param baseParams
     * @param reqInfo 邀请的具体信息
     */
    private void invite(final INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        // Both title and description are required; a missing one fails with code 11 under method
        // 202 before any dialog is built.
        if (EmptyUtils.isEmpty(reqInfo.title_) || EmptyUtils.isEmpty(reqInfo.description_)) {
            INTLLog.w("[" + baseParams.seq_id_ + "] title or description in reqInfo is empty");
            IT.onPluginRetCallback(201, new INTLResult(202, 11, 11, " title or desc in reqInfo is empty"), baseParams.seq_id_);
            return;
        }
        GameRequestDialog requestDialog = new GameRequestDialog(INTLSDK.getActivity());
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        builder.setTitle(reqInfo.title_);
        builder.setMessage(reqInfo.description_);
        // In batch mode the recipients come from "userList", and a missing or malformed list
        // aborts with code 11 instead of falling back; any other inviteType, or an empty
        // extra_json_, filters the picker to app non-users.
        if (EmptyUtils.isNonEmpty(reqInfo.extra_json_)) {
            if (FACEBOOK_INVITE_BATCH.equals(IT.getJsonString(reqInfo.extra_json_, FACEBOOK_INVITE_TYPE))) {
                try {
                    JSONObject object = new JSONObject(reqInfo.extra_json_);
                    JSONArray userList = object.getJSONArray(FACEBOOK_INVITE_USER_LIST);
                    List<String> userIdList = new ArrayList<>();
                    for (int i = 0; i < userList.length(); i++) {
                        userIdList.add(userList.getString(i));
                    }
                    builder.setRecipients(userIdList);
                } catch (JSONException e) {
                    INTLLog.w("[" + baseParams.seq_id_ + "] invite userList json parse error, message : " + e.getMessage());
                    IT.onPluginRetCallback(201, new INTLResult(202, 11, 11, " invite userList json parse error, message : " + e.getMessage()), baseParams.seq_id_);
                    return;
                }
            } else {
                builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
            }
        } else {
            builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
        }
        GameRequestContent mContent = builder.build();
        // canShow is checked before the callback is registered, so a dialog that cannot show
        // reports 9999 and leaves the manager untouched.
        if (requestDialog.canShow(mContent)) {
            requestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    INTLLog.i("[" + baseParams.seq_id_ + "] invite dialog success called.");
                    INTLResult resp = new INTLResult(202, 0, 0);
                    // Recipients are copied into extra_json_ only when at least one exists;
                    // otherwise the result carries code 0 with no extra data.
                    if (result != null
                            && result.getRequestRecipients() != null
                            && result.getRequestRecipients().size() > 0) {
                        JSONObject object = new JSONObject();
                        try {
                            JSONArray recipients = new JSONArray();
                            for (String userId : result.getRequestRecipients()) {
                                recipients.put(userId);
                            }
                            object.put(FACEBOOK_INVITE_RESULT_PEOPLE_JSON_NAME, recipients);
                        } catch (JSONException e) {
                            // A JSON error here is only logged; the object is still serialized
                            // into extra_json_, possibly without the recipients key.
                            INTLLog.w("[" + baseParams.seq_id_ + "] invite request recipients json parse error, message : " + e.getMessage());
                        }
                        resp.extra_json_ = object.toString();
                    } else {
                        INTLLog.i("[" + baseParams.seq_id_ + "] GameRequestDialog.Result is null");
                    }
                    IT.onPluginRetCallback(201, resp, baseParams.seq_id_);
                }

                @Override
                public void onCancel() {
                    INTLLog.i("[" + baseParams.seq_id_ + "] invite dialog cancelled.");
                    IT.onPluginRetCallback(201, new INTLResult(202, 2), baseParams.seq_id_);
                }

                @Override
                public void onError(FacebookException e) {
                    INTLLog.w("[" + baseParams.seq_id_ + "] invite dialog error : " + e.getMessage());
                    IT.onPluginRetCallback(201, new INTLResult(202, -1, -1, "invite dialog error : " + e.getMessage()), baseParams.seq_id_);
                }
            });
            // Added before show so the activity result from the dialog reaches mCallbackManager
            // and then the callback above.
            addFBFriendCallBackToMessageQueue(baseParams.seq_id_);
            requestDialog.show(mContent);
            // Runs right after show, before the user finishes the dialog, so each report marks a
            // dialog that was opened, whatever its outcome.
            IT.reportLog(FACEBOOK_FRIEND_REPORT_TYPE, baseParams.seq_id_);
        } else {
            INTLLog.w("[" + baseParams.seq_id_ + "]facebook invite dialog can not show now");
            IT.onPluginRetCallback(201, new INTLResult(202, 9999, 9999, "invite dialog can not show now"), baseParams.seq_id_);
        }
    }


    /**
     * Registers a one-shot handler under key 2 in FacebookLifeCycleObserver.mActivityMessageQueue.
     * On an activity result it passes the result to mCallbackManager, which dispatches it to the
     * dialog callback registered there, and then deletes itself; on destroy it only deletes
     * itself. Every dialog path in this class uses the same key 2.
     */
    private void addFBFriendCallBackToMessageQueue(final String sequenceID) {
        FacebookLifeCycleObserver.mActivityMessageQueue.put(2, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                INTLLog.i("[" + sequenceID + "] onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                mCallbackManager.onActivityResult(requestCode, resultCode, intent);
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(2);
            }

            @Override
            public void onDestroy() {
                INTLLog.i("[" + sequenceID + "] onDestroy");
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(2);
            }
        });
    }

    /**
     * GamingServices用于图片或视频分享
     */
    private void shareImgOrVideoForGaming(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        // title_ is reused as the caption for both image and video uploads.
        final String sequenceID = baseParams.seq_id_;
        final int methodID = baseParams.method_id_;
        final String videoSubTitle = reqInfo.title_;
        INTLLog.i("[" + sequenceID + "] shareImgOrVideo baseParams = " + baseParams + ", reqInfo = " + reqInfo);

        // share calls this only for types 10002 and 10004, so the default branch, which only logs,
        // is not reached from this class.
        switch (reqInfo.type_) {
            case 10002:
                final String imagePath = reqInfo.image_path_;
                IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
                    @Override
                    public void onNotify(HashMap<String, Bitmap> bitmapMap) {
                        // Same bitmap rule as the dialog path: the entry for imagePath must exist
                        // and not be recycled; otherwise code 3 is reported.
                        if (!EmptyUtils.isEmpty(bitmapMap) && bitmapMap.get(imagePath) != null && !bitmapMap.get(imagePath).isRecycled()) {
                            final Activity activity = INTLSDK.getActivityCur();
                            if (activity == null) {
                                INTLLog.w("shareImgOrVideoForGaming error : activity is null");
                                IT.onPluginRetCallback(201, new INTLResult(methodID, -1, -1, "shareImgOrVideoForGaming error : activity is null"), sequenceID);
                                return;
                            }
                            final GamingImageUploader uploader = new GamingImageUploader(activity);
                            // MediaUploadCallback receives the method id and sequence id to report
                            // the upload result; any exception thrown while starting the upload is
                            // reported as code 8 instead.
                            try {
                                uploader.uploadToMediaLibrary(videoSubTitle, bitmapMap.get(imagePath), true, new MediaUploadCallback(false, methodID, sequenceID));
                            } catch (Exception e) {
                                IT.onPluginRetCallback(201, new INTLResult(methodID, 8, 8, "GamingImageUploader upload image, file not found"), sequenceID);
                            }
                        } else {
                            INTLLog.w("[" + sequenceID + "] query bitmap onNotify: can't find imagePath: " + imagePath);
                            IT.onPluginRetCallback(201, new INTLResult(methodID, 3, -1, "query bitmap onNotify, can't find imagePath : " + imagePath), sequenceID);
                        }
                    }

                    @Override
                    public void onResult(INTLResult result) {
                        INTLLog.w("[" + sequenceID + "] query bitmap onResult, imagePath : " + imagePath + ", message : " + result.third_msg_);
                        result.method_id_ = methodID;
                        IT.onPluginRetCallback(201, result, sequenceID);
                    }
                }, reqInfo.image_path_);
                break;
            case 10004:
                // The current activity is checked for null before building the uploader; a null
                // activity fails with code -1.
                final Activity activity = INTLSDK.getActivityCur();
                if (activity == null) {
                    INTLLog.w("shareImgOrVideoForGaming error : activity is null");
                    IT.onPluginRetCallback(201, new INTLResult(methodID, -1, -1, "shareImgOrVideoForGaming error : activity is null"), sequenceID);
                    return;
                }
                // media_path_ is not checked for emptiness on this path; an exception from
                // starting the upload is reported as code 8.
                File file = new File(reqInfo.media_path_);
                final GamingVideoUploader uploader = new GamingVideoUploader(activity);
                try {
                    uploader.uploadToMediaLibrary(videoSubTitle, Uri.fromFile(file), true, new VideoUploadCallback(methodID, sequenceID));
                } catch (Exception e) {
                    IT.onPluginRetCallback(201, new INTLResult(methodID, 8, 8, "GamingVideoUploader upload video, file not found"), sequenceID);
                }
                break;
            default:
                INTLLog.w("unexpected req type : " + reqInfo.media_path_);
                break;
        }
    }

    /**
     * Opens FriendFinderDialog on the current activity and reports success as 0, cancel as 2, an
     * SDK error as -1 and a failure to show as 9999, all under the caller's method id.
     */
    private void playerFinder(final INTLBaseParams baseParams) {
        final Activity activity = INTLSDK.getActivityCur();
        if (activity == null) {
            INTLLog.w("FriendFinderDialog error : activity is null");
            IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, -1, -1, "FriendFinderDialog error : activity is null"), baseParams.seq_id_);
            return;
        }
        FriendFinderDialog finderDialog = new FriendFinderDialog(activity);
        finderDialog.registerCallback(mCallbackManager, new FacebookCallback<FriendFinderDialog.Result>() {
            @Override
            public void onSuccess(FriendFinderDialog.Result result) {
                INTLLog.i("[" + baseParams.seq_id_ + "] FriendFinderDialog success called.");
                IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 0, 0), baseParams.seq_id_);
            }

            @Override
            public void onCancel() {
                INTLLog.i("[" + baseParams.seq_id_ + "] FriendFinderDialog cancelled.");
                IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 2), baseParams.seq_id_);
            }

            @Override
            public void onError(FacebookException e) {
                // Guards against a null exception so the log and the result message still get a
                // string.
                String errorMsg = e == null ? "" : e.getMessage();
                INTLLog.w("[" + baseParams.seq_id_ + "] FriendFinderDialog error : " + errorMsg);
                IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, -1, -1, "FriendFinderDialog error : " + errorMsg), baseParams.seq_id_);
            }
        });
        // The queue entry is added before show, so the dialog's activity result is routed to
        // mCallbackManager.
        addFBFriendCallBackToMessageQueue(baseParams.seq_id_);
        // show is wrapped because an exception while opening is reported as 9999 with its
        // localized message instead of propagating to the caller.
        try {
            finderDialog.show();
        } catch (Exception e) {
            INTLLog.w("open player finder error : " + e);
            IT.onPluginRetCallback(201, new INTLResult(baseParams.method_id_, 9999, -1, e.getLocalizedMessage()), baseParams.seq_id_);
        }
    }

    @Override
    public boolean isBackendSupported(INTLBaseParams baseParams, int methodType) {
        return false;
    }

    /**
     * 是否需要UID 多渠道帐户
     */
    @Override
    public boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        return false;
    }

}
