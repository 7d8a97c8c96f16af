/*
 * Holds one notice picture as four strings, url_, hash_, redirect_url_ and extra_data_, each tied
 * to a JSON key; both INTLNoticeContent and INTLNoticeInfo keep lists of it.
 */
package com.fenvitix.api.notice;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLNoticePictureInfo extends JsonSerializable {

    //图片URL
    @JsonProp("url")
    public String url_;
    //图片哈希
    @JsonProp("hash")
    public String hash_;
    //图片跳转URL
    @JsonProp("redirect_url")
    public String redirect_url_;
    //额外信息
    @JsonProp("extraData")
    public String extra_data_;

    /**
     * All four fields start null.
     */
    public INTLNoticePictureInfo() {}
    /**
     * Parsing is deferred to the base class; JSONException propagates.
     */
    public INTLNoticePictureInfo(JSONObject jsonObj) throws JSONException{
        super(jsonObj);
    }
    public INTLNoticePictureInfo(String jsonStr) throws JSONException{
        super(jsonStr);
    }

    @Override
    public String toString() {
        // Runs for each element whenever an enclosing pictureList is printed.
        return "INTLNoticePictureInfo{" +
                "url_='" + url_ + '\'' +
                ", hash_='" + hash_ + '\'' +
                ", redirect_url_='" + redirect_url_ + '\'' +
                ", extra_data_='" + extra_data_ + '\'' +
                '}';
    }
}
