package com.fenvitix.api;

/**
 * What every plug-in call carries from the core: the call's sequence id, the method id its result
 * answers and the caller's extra JSON.
 */
public class INTLBaseParams {
    public String seq_id_ = "";
    public int method_id_;
    public String extra_json_ = "";

    public INTLBaseParams() {
    }
}
