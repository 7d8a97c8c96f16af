/*
 * Adds a list of INTLPersonInfo and an extra string to the INTLResult base, with @JsonList naming
 * the element class of friend_info_list_.
 */
package com.fenvitix.api.friend;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLFriendResult extends INTLResult {

    //好友列表
    @JsonProp("friendInfoList")
    @JsonList("INTLPersonInfo")
    public ArrayList<INTLPersonInfo> friend_info_list_;
    //额外信息
    @JsonProp("extra")
    public String extra;

    /**
     * Leaves friend_info_list_ and extra null, so callers must check before iterating.
     */
    public INTLFriendResult() {}
    /**
     * Both parsing forms pass their input to INTLResult and let JSONException propagate.
     */
    public INTLFriendResult(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }
    public INTLFriendResult(String jsonStr) throws JSONException {
        super(jsonStr);
    }
}
