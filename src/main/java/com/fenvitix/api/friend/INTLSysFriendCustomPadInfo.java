/*
 * Holds a rule code and two string lists, contains_ and match_, each tied to a JSON key, with
 * @JsonList naming java.lang.String as their element type. rule_ is a plain int, so nothing here
 * ties it to the three FRIEND_RULE_* values.
 */
package com.fenvitix.api.friend;

import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLSysFriendCustomPadInfo extends JsonSerializable {


    //rule取值
    public static final int FRIEND_RULE_NONE = 0;
    public static final int FRIEND_RULE_EXCLUDE = 1;
    public static final int FRIEND_RULE_INCLUDE = 2;

    /**
     * An instance from the no-arg constructor has rule_ 0, which equals FRIEND_RULE_NONE, and both
     * lists null.
     */
    @JsonProp("rule")
    public int rule_;
    @JsonList("java.lang.String")
    @JsonProp("contains")
    public List<String> contains_;
    @JsonList("java.lang.String")
    @JsonProp("match")
    public List<String> match_;

    public INTLSysFriendCustomPadInfo(){}

    public INTLSysFriendCustomPadInfo(JSONObject jsonObj) throws JSONException{
        super(jsonObj);
    }

    public INTLSysFriendCustomPadInfo(String jsonStr) throws JSONException{
        super(jsonStr);
    }

    @Override
    public String toString() {
        // Lists print through List.toString inside quote marks, e.g. contains_='[a, b]', or
        // contains_='null' when unset.
        return "INTLSysFriendCustomPadInfo{" +
                "rule=" + rule_ +
                ", contains_='" + contains_ + '\'' +
                ", match_='" + match_ + '\'' +
                '}';
    }
}
