/*
 * Extends INTLResult with a request id, kept in seq_id_ under key reqID, and a list of
 * INTLNoticeInfo under noticeInfoList, which holds all the notice data below it.
 */
package com.fenvitix.api.notice;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLNoticeResult extends INTLResult {

    //requestID
    @JsonProp("reqID")
    public String seq_id_;
    //notice数据列表
    @JsonProp("noticeInfoList")
    @JsonList("INTLNoticeInfo")
    public ArrayList<INTLNoticeInfo> noticeinfo_list_;

    public INTLNoticeResult() {}

    /**
     * Forwards code, the fixed value 1 and an empty string to a three-argument INTLResult
     * constructor, leaving seq_id_ and the list null.
     */
    public INTLNoticeResult(int code) { super(code, 1, ""); }
    public INTLNoticeResult(JSONObject jsonObj) throws JSONException{
        super(jsonObj);
    }
    public INTLNoticeResult(String jsonStr) throws JSONException{
        super(jsonStr);
    }

    @Override
    public String toString() {
        // Prints only the two fields declared here, not those inherited from INTLResult; the list
        // expands through INTLNoticeInfo.toString.
        return "INTLNoticeResult{" +
                "reqID=" + seq_id_ +
                ", noticeInfoList=" + noticeinfo_list_ +
                '}';
    }
}
