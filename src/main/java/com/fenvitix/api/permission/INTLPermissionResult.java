/*
 * Result type for a permission call. It adds one string field to INTLResult and passes a
 * JSONObject or a JSON string straight to the matching INTLResult constructor.
 */
package com.fenvitix.api.permission;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLPermissionResult extends INTLResult {
    /**
     * The field is tagged with the JSON key permission_json; the trailing underscore appears only
     * in the Java name.
     */
    @JsonProp("permission_json")
    public String permission_json_;

    public INTLPermissionResult() {}

    public INTLPermissionResult(JSONObject json) throws JSONException {
        super(json);
    }

    public INTLPermissionResult(String json_str) throws JSONException {
        super(json_str);
    }

    @Override
    public String toString() {
        return "INTLPermissionResult{" +
                "permission_json_='" + permission_json_ + '\'' +
                '}';
    }
}
