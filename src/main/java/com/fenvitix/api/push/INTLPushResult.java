/*
 * Result of a push event: adds a type and a notification string to INTLResult's return and
 * third-party codes. toString prints all of them, inherited fields included.
 */
package com.fenvitix.api.push;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLPushResult extends INTLResult {
    @JsonProp("type")
    public int type_;

    @JsonProp("notification")
    public String notification_;

    /**
     * Unlike the one-argument form, this sets the inherited ret_code_ and third_code_ directly
     * after the parent's no-argument constructor runs.
     */
    public INTLPushResult(int ret_code, int third_code) {
        ret_code_ = ret_code;
        third_code_ = third_code;
    }

    public INTLPushResult() {
    }

    public INTLPushResult(int ret_code) {
        super(ret_code);
    }

    public INTLPushResult(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public INTLPushResult(String json_str) throws JSONException {
        super(json_str);
    }

    @Override
    public String toString() {
        // The labels are camelCase, such as retCode and thirdMsg, and differ from the field names.
        return "INTLPushResult{" +
                "type=" + type_ +
                ", retCode=" + ret_code_ +
                ", notification='" + notification_ + '\'' +
                ", retMsg='" + ret_msg_ + '\'' +
                ", thirdCode=" + third_code_ +
                ", thirdMsg='" + third_msg_ + '\'' +
                ", extraJson='" + extra_json_ + '\'' +
                '}';
    }
}
