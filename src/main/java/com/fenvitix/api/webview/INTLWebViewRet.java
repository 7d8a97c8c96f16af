package com.fenvitix.api.webview;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.IT;
import com.fenvitix.tools.json.JsonProp;

/**
 * Result of a web view message: its type and the page's data, besides the common fields.
 */
public class INTLWebViewRet extends INTLResult {
    @JsonProp("msg_type")
    public int msg_type_;

    @JsonProp("msg_json_data")
    public String msg_json_data_;

    public INTLWebViewRet() {
    }

    public INTLWebViewRet(int retCode) {
        super(retCode);
        ret_msg_ = IT.getRetMsg(retCode);
    }

    @Override
    public String toString() {
        return "INTLWebViewRet{" +
                "msg_type_=" + msg_type_ +
                ", msg_json_data_='" + msg_json_data_ + '\'' +
                ", " + super.toString() +
                '}';
    }
}
