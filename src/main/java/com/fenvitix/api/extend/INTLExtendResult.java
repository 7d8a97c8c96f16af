/*
 * Result type that adds a channel and an extend method name, under JSON keys channel and
 * extend_method_name, to INTLResult.
 */
package com.fenvitix.api.extend;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

public class INTLExtendResult extends INTLResult {

    public INTLExtendResult(){}
    /**
     * Forwards methodNameID and code to INTLResult first, then stores both strings as given; the
     * no-arg form leaves them null.
     */
    public INTLExtendResult(int methodNameID , int code , String channel , String extend_method_name) {
        super(methodNameID,code);
        channel_ = channel;
        extend_method_name_ = extend_method_name;
    }

    @JsonProp("channel")
    public String channel_;

    @JsonProp("extend_method_name")
    public String extend_method_name_;

}
