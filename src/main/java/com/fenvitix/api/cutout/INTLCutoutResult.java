/*
 * Result type for screen cutout queries: whether a cutout exists or is hidden, the screen size,
 * the cutout and safe-area rectangles, and the status bar height, on top of INTLResult's code and
 * message fields. JsonProp and JsonList annotations tag each field with a JSON key, and the cutout
 * rectangles are tagged as a Rect list. The no-arg constructor sets explicit defaults, while the
 * other constructors only forward to INTLResult.
 */
package com.fenvitix.api.cutout;

import android.graphics.Rect;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLCutoutResult extends INTLResult {

    /**
     * The defaults describe no cutout and a zero-sized screen with null rectangles, but a status
     * bar height of 100 rather than 0.
     */
    public INTLCutoutResult() {
        super();
        hasCutout_ = false;
        isCutoutHidden_ = false;
        screenHeight_ = 0;
        screenWidth_ = 0;
        cutoutRects_ = null;
        safeArea_ = null;
        statusBarHeight_ = 100;
    }

    public INTLCutoutResult(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    public INTLCutoutResult(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    /**
     * Unlike the other result types here, this builds from a method ID plus a code.
     */
    public INTLCutoutResult(int methodNameID, int code) {
        super(methodNameID, code);
    }


    @JsonProp(value = "hasCutout")
    public boolean hasCutout_;

    @JsonProp(value = "isCutoutHidden")
    public boolean isCutoutHidden_;

    @JsonProp(value = "screenHeight")
    public int screenHeight_;

    @JsonProp(value = "screenWidth")
    public int screenWidth_;

    @JsonList(value = "Rect")
    @JsonProp(value = "cutoutRects")
    public ArrayList<Rect> cutoutRects_;

    @JsonProp(value = "safeArea")
    public Rect safeArea_;

    @JsonProp(value = "statusBarHeight")
    public int statusBarHeight_;

    @Override
    public String toString() {
        // Lists the cutout fields first, then the inherited method ID, return and third-party
        // codes and messages, and the extra JSON.
        return "Rect{" +
                "hasCutout_='" + hasCutout_ + '\'' +
                ", isCutoutHidden_='" + isCutoutHidden_ + '\'' +
                ", screenHeight_='" + screenHeight_ + '\'' +
                ", screenWidth_='" + screenWidth_ + '\'' +
                ", safeArea_='" + safeArea_ + '\'' +
                ", cutoutRects_=" + cutoutRects_ +
                ", statusBarHeight_" + statusBarHeight_ +
                ", method_id_=" + method_id_ +
                ", ret_code_=" + ret_code_ +
                ", ret_msg_='" + ret_msg_ + '\'' +
                ", third_code_=" + third_code_ +
                ", third_msg_='" + third_msg_ + '\'' +
                ", extra_json_='" + extra_json_ + '\'' +
                '}';
    }
}
