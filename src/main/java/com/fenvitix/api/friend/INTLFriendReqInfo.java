/*
 * Holds one request aimed at a friend as public fields, each tied by @JsonProp to the JSON key it
 * is read from or written to. type_ is a plain int, so nothing here limits it to the five
 * FRIEND_REQ_* constants. The object is built empty, from a parsed JSONObject or from a JSON
 * string, with the last two handing their input to the JsonSerializable base. toString renders
 * every field in one line.
 */
package com.fenvitix.api.friend;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLFriendReqInfo extends JsonSerializable{
    /**
     * Five distinct codes numbered consecutively from 10000 to 10004.
     */
    public static final int FRIEND_REQ_TEXT = 10000;
    public static final int FRIEND_REQ_LINK = 10001;
    public static final int FRIEND_REQ_IMAGE = 10002;
    public static final int FRIEND_REQ_INVITE = 10003;
    public static final int FRIEND_REQ_VIDEO = 10004;

    @JsonProp("type")
    public int type_;
    //目标用户
    @JsonProp("user")
    public String user_;
    //拉起Pad时候的概述
    @JsonProp("title")
    public String title_;
    //Pad中的具体描述
    @JsonProp("desc")
    public String description_;
    //要分享的图片
    @JsonProp("imagePath")
    public String image_path_;
    //缩略图
    @JsonProp("thumbPath")
    public String thumb_path_;
    //要分享的视频
    @JsonProp("mediaPath")
    public String media_path_;
    //跳转链接
    @JsonProp("link")
    public String link_;
    //额外信息
    @JsonProp("extraJson")
    public String extra_json_;

    /**
     * Leaves every String null and type_ at 0, which equals none of the FRIEND_REQ_* codes.
     */
    public INTLFriendReqInfo(){};
    /**
     * Parsing is delegated to the JsonSerializable constructor, and any JSONException it throws
     * propagates to the caller.
     */
    public INTLFriendReqInfo(JSONObject jsonObj) throws JSONException{
        super(jsonObj);
    }
    public INTLFriendReqInfo(String jsonStr) throws JSONException{
        super(jsonStr);
    }
    @Override
    public String toString() {
        // Null fields print as the text null, so an unset user_ shows as user='null'; description_
        // is labelled desc to match its JSON key.
        return "INTLFriendReqInfo{" +
                "type=" + type_ +
                ", user='" + user_ + '\'' +
                ", title='" + title_ + '\'' +
                ", desc='" + description_ + '\'' +
                ", imagePath='" + image_path_ + '\'' +
                ", thumbPath='" + thumb_path_ + '\'' +
                ", mediaPath='" + media_path_ + '\'' +
                ", link='" + link_ + '\'' +
                ", extraJson='" + extra_json_ + '\'' +
                '}';
    }
}
