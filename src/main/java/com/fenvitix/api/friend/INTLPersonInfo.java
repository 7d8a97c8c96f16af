/*
 * Holds one social-platform user's profile as public fields, each tied to a JSON key; all are
 * strings except gender_, an int. It is built empty, or from a JSONObject or JSON string through
 * JsonSerializable, and INTLFriendResult keeps a list of these.
 */
package com.fenvitix.api.friend;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLPersonInfo extends JsonSerializable{

    //社交平台用户id
    @JsonProp("openid")
    public String openid_;
    //社交平台用户名
    @JsonProp("user_name")
    public String user_name_;
    //社交平台用户性别
    @JsonProp("gender")
    public int gender_;
    //头像地址
    @JsonProp("picture_url")
    public String picture_url_;
    //国家
    @JsonProp("country")
    public String country_;
    //省或直辖市
    @JsonProp("province")
    public String province_;
    //市
    @JsonProp("city")
    public String city_;
    //语言类型
    @JsonProp("language")
    public String language_;
    //额外信息
    @JsonProp("extra_json")
    public String extra_json_;

    /**
     * Leaves every String null and gender_ at 0, so an unset gender cannot be told apart from a
     * received 0.
     */
    public INTLPersonInfo(){}

    /**
     * Delegates parsing to the base class; JSONException propagates.
     */
    public INTLPersonInfo(JSONObject jsonObj) throws JSONException{
        super(jsonObj);
    }

    public INTLPersonInfo(String jsonStr) throws JSONException{
        super(jsonStr);
    }

    @Override
    public String toString() {
        // Labels use camelCase such as userName and pictureUrl rather than the JSON keys, except
        // extra_json_, which keeps the field name; null strings print as 'null'.
        return "INTLPersonInfo{" +
                "openid='" + openid_ + '\'' +
                ", userName='" + user_name_ + '\'' +
                ", gender=" + gender_ +
                ", pictureUrl='" + picture_url_ + '\'' +
                ", country='" + country_ + '\'' +
                ", province='" + province_ + '\'' +
                ", city='" + city_ + '\'' +
                ", language='" + language_ + '\'' +
                ", extra_json_='" + extra_json_ + '\'' +
                '}';
    }
}
