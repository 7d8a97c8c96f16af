/*
 * Carries an SDK call's outcome in fields tagged with JsonProp names. Each constructor fills a
 * different subset, and fields it leaves unset keep Java defaults: ret_code_ starts at 0, which is
 * INTLErrorCode.SUCCESS, and the strings start null. The four-argument constructor chains through
 * the three- and two-argument ones.
 */
package com.fenvitix.api;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of an SDK call as handed to IT.onPluginRetCallback: the method it answers, the SDK's
 * return code and message, the third party's code and message, and extra JSON.
 */
public class INTLResult extends JsonSerializable {
    @JsonProp("method_id")
    public int method_id_;

    @JsonProp("ret_code")
    public int ret_code_;

    @JsonProp("ret_msg")
    public String ret_msg_;

    @JsonProp("third_code")
    public int third_code_;

    @JsonProp("third_msg")
    public String third_msg_;

    @JsonProp("extra_json")
    public String extra_json_;

    public INTLResult() {
    }

    public INTLResult(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public INTLResult(String json) throws JSONException {
        super(json);
    }

    public INTLResult(int retCode) {
        ret_code_ = retCode;
    }

    public INTLResult(int methodId, int retCode) {
        method_id_ = methodId;
        ret_code_ = retCode;
    }

    /**
     * Chosen over the (methodId, retCode, thirdCode) overload only when the third argument is a
     * String; method_id_ stays 0 here.
     */
    public INTLResult(int retCode, int thirdCode, String thirdMsg) {
        ret_code_ = retCode;
        third_code_ = thirdCode;
        third_msg_ = thirdMsg;
    }

    public INTLResult(int methodId, int retCode, int thirdCode) {
        this(methodId, retCode);
        third_code_ = thirdCode;
    }

    /**
     * For example (5, 3, 42, "x") sets method 5, ret 3, third code 42 and third message "x",
     * leaving ret_msg_ null.
     */
    public INTLResult(int methodId, int retCode, int thirdCode, String thirdMsg) {
        this(methodId, retCode, thirdCode);
        third_msg_ = thirdMsg;
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so a subclass's output shows its own name, and null strings
        // print as 'null'.
        return getClass().getSimpleName() + "{" +
                "method_id_=" + method_id_ +
                ", ret_code_=" + ret_code_ +
                ", ret_msg_='" + ret_msg_ + '\'' +
                ", third_code_=" + third_code_ +
                ", third_msg_='" + third_msg_ + '\'' +
                ", extra_json_='" + extra_json_ + '\'' +
                '}';
    }
}
