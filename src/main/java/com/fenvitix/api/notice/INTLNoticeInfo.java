/*
 * Describes a single notice: ids, status, and start, end and update times as ints, plus area list,
 * extra data, language and nested lists of INTLNoticeContent and INTLNoticePictureInfo. Each field
 * is tied to a JSON key by @JsonProp, and both lists carry @JsonList with their element class
 * name. INTLNoticeResult holds a list of these. toString prints the nested lists through each
 * element's own toString, so one call renders the whole tree.
 */
package com.fenvitix.api.notice;

import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLNoticeInfo extends JsonSerializable {

    //公告ID
    @JsonProp("noticeID")
    public int notice_id_;
    //AppID
    @JsonProp("appID")
    public String app_id_;
    //AppNoticeID
    @JsonProp("appNoticeID")
    public String app_notice_id_;
    //状态
    @JsonProp("status")
    public int status_;
    //开始时间
    @JsonProp("startTime")
    public int start_time_;
    //结束时间
    @JsonProp("endTime")
    public int end_time_;
    //数据最近一次更新时间
    @JsonProp("updateTime")
    public int update_time_;
    //区服列表
    @JsonProp("areaList")
    public String area_list_;
    //额外信息
    @JsonProp("extraData")
    public String extra_data_;

    //语言
    @JsonProp("langType")
    public String lang_type_;
    //公告内容列表
    @JsonList("INTLNoticeContent")
    @JsonProp("contentList")
    public ArrayList<INTLNoticeContent> content_list_;
    //图片列表
    @JsonList("INTLNoticePictureInfo")
    @JsonProp("pictureList")
    public ArrayList<INTLNoticePictureInfo> picture_list_;

    /**
     * Ints start at 0 and strings and lists at null, so a start_time_ or end_time_ of 0 can mean
     * either unset or a real zero.
     */
    public INTLNoticeInfo() {}
    /**
     * Delegates to JsonSerializable; a JSONException from it reaches the caller.
     */
    public INTLNoticeInfo(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }
    public INTLNoticeInfo(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    @Override
    public String toString() {
        // Labels are the Java field names with their trailing underscores, not the JSON keys; a
        // notice with id 5 prints notice_id_=5.
        return "INTLNoticeInfo{" +
                "notice_id_=" + notice_id_ +
                ", app_id_='" + app_id_ + '\'' +
                ", app_notice_id_='" + app_notice_id_ + '\'' +
                ", status_=" + status_ +
                ", start_time_=" + start_time_ +
                ", end_time_=" + end_time_ +
                ", update_time_=" + update_time_ +
                ", area_list_='" + area_list_ + '\'' +
                ", extra_data_='" + extra_data_ + '\'' +
                ", lang_type_='" + lang_type_ + '\'' +
                ", content_list_=" + content_list_ +
                ", picture_list_=" + picture_list_ +
                '}';
    }
}
