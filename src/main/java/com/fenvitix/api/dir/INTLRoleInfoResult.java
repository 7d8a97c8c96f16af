/*
 * Result type carrying role info for a tree ID on top of INTLResult; the constructors forward to
 * INTLResult and none of them sets the two fields.
 */
package com.fenvitix.api.dir;

import com.fenvitix.api.INTLResult;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLRoleInfoResult extends INTLResult {
    public int tree_id_;
    public String role_info_;

    public INTLRoleInfoResult(){
        super();
    }

    public INTLRoleInfoResult(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    public INTLRoleInfoResult(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    @Override
    public String toString() {
        // Quotes role_info_ but not tree_id_, which is printed as a bare number.
        return "INTLRoleInfoResult{" +
                "tree_id_=" + tree_id_ +
                ", role_info_='" + role_info_ + '\'' +
                '}';
    }
}
