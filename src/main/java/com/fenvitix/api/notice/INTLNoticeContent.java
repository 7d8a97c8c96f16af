/*
 * Represents one content entry of a notice: numeric and string ids, title, body text, language,
 * update time, extra data and a list of INTLNoticePictureInfo. Fields map to JSON keys through
 * @JsonProp, with @JsonList naming the element class of picture_list_. Instances are built empty
 * or through JsonSerializable from a JSONObject or string, and INTLNoticeInfo keeps a list of
 * them.
 */
package com.fenvitix.api.notice;

import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLNoticeContent extends JsonSerializable {

    //内容ID
    @JsonProp("contentID")
    public int content_id_;
    //标题
    @JsonProp("title")
    public String title_;
    //内容
    @JsonProp("content")
    public String content_;
    //语言
    @JsonProp("language")
    public String lang_type_;
    //数据最近一次更新时间
    @JsonProp("updateTime")
    public int update_time_;
    //额外信息
    @JsonProp("extraData")
    public String extra_data_;

    //公告图片信息
    @JsonList("INTLNoticePictureInfo")
    @JsonProp("pictureList")
    public ArrayList<INTLNoticePictureInfo> picture_list_;

    //AppContentID
    @JsonProp("appContentID")
    public String app_content_id_;

    /**
     * Leaves all strings and picture_list_ null and both ints 0.
     */
    public INTLNoticeContent() {}
    /**
     * Parsing is left to the base class; JSONException propagates.
     */
    public INTLNoticeContent(JSONObject jsonObj) throws JSONException{
        super(jsonObj);
    }
    public INTLNoticeContent(String jsonStr) throws JSONException{
        super(jsonStr);
    }

    @Override
    public String toString() {
        // Every value is wrapped in quotes, numbers included, so contentID 7 prints as
        // contentID='7'; picture_list_ prints each INTLNoticePictureInfo through its own toString.
        return "INTLNoticeContent{" +
                "contentID='" + content_id_ + '\'' +
                ", title='" + title_ + '\'' +
                ", content='" + content_ + '\'' +
                ", language='" + lang_type_ + '\'' +
                ", updateTime='" + update_time_ + '\'' +
                ", extraData='" + extra_data_ + '\'' +
                ", pictureList='" + picture_list_ + '\'' +
                '}';
    }
}
