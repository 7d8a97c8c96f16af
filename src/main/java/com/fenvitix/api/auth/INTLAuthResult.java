/*
 * Extends the common result with sign-in fields, and its constructors pass the common fields on to
 * INTLResult. INTLAuth returns the empty constructor's object when the core's JSON doesn't parse,
 * so every field is then 0 or null.
 */
package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a sign-in: the channel, its id, the player's open id and whether this was the first
 * login (first_login_ == 1).
 */
public class INTLAuthResult extends INTLResult {
    @JsonProp("channel")
    public String channel_;

    @JsonProp("channelid")
    public int channelid_;

    @JsonProp("openid")
    public String openid_;

    @JsonProp("first_login")
    public int first_login_;

    @JsonProp("channel_info")
    public String channel_info_;

    public INTLAuthResult() {
    }

    public INTLAuthResult(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public INTLAuthResult(String json) throws JSONException {
        super(json);
    }

    public INTLAuthResult(int methodId, int retCode) {
        super(methodId, retCode);
    }

    public INTLAuthResult(int methodId, int retCode, int thirdCode, String thirdMsg) {
        super(methodId, retCode, thirdCode, thirdMsg);
    }

    /**
     * ret_msg_ is set after super returns because no INTLResult constructor takes a message.
     */
    public INTLAuthResult(int methodId, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        super(methodId, retCode, thirdCode, thirdMsg);
        ret_msg_ = retMsg;
    }

    @Override
    public String toString() {
        // super.toString starts with the runtime class name, so the output nests a second
        // "INTLAuthResult{...}" that holds the common fields.
        return "INTLAuthResult{" +
                "channel_='" + channel_ + '\'' +
                ", channelid_=" + channelid_ +
                ", openid_='" + openid_ + '\'' +
                ", first_login_=" + first_login_ +
                ", " + super.toString() +
                '}';
    }
}
