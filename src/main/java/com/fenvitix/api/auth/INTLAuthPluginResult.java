package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel login's answer to the core: the channel, its id and the channel's token data
 * (plugin_data_, a JSON string) that the core signs in with at the game's server.
 */
public class INTLAuthPluginResult extends INTLResult {
    @JsonProp("channel")
    public String channel_;

    @JsonProp("channelid")
    public int channelid_;

    @JsonProp("plugin_data")
    public String plugin_data_;

    public INTLAuthPluginResult(int methodId) {
        method_id_ = methodId;
    }

    public INTLAuthPluginResult(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    @Override
    public String toString() {
        return "INTLAuthPluginResult{" +
                "channel_='" + channel_ + '\'' +
                ", channelid_=" + channelid_ +
                ", method_id_=" + method_id_ +
                ", ret_code_=" + ret_code_ +
                ", ret_msg_='" + ret_msg_ + '\'' +
                '}';
    }
}
