/*
 * Extends INTLResult with region_, alpha2_ and an int timestamp_, each tied to its JSON key, and
 * offers empty, JSONObject and string constructors that leave parsing to the base.
 */
package com.fenvitix.api.lbs;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLLBSIPInfoResult extends INTLResult {

    //大区信息
    @JsonProp("region")
    public String region_;
    //具体区域
    @JsonProp("alpha2")
    public String alpha2_;
    //时间戳
    @JsonProp("timestamp")
    public int timestamp_;

    /**
     * Leaves both strings null and timestamp_ 0, so a timestamp of 0 may also mean unset.
     */
    public INTLLBSIPInfoResult() {}
    public INTLLBSIPInfoResult(JSONObject jsonObj) throws JSONException{
        super(jsonObj);
    }
    public INTLLBSIPInfoResult(String jsonStr) throws JSONException{
        super(jsonStr);
    }

    @Override
    public String toString() {
        // timestamp_ prints unquoted, unlike the two strings.
        return "INTLLBSIPInfoResult{" +
                "region='" + region_ + '\'' +
                ", alpha2='" + alpha2_ + '\'' +
                ", timestamp=" + timestamp_ +
                '}';
    }
}
