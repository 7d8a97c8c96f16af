/*
 * Result type for a directory tree lookup, holding tree and node IDs, tree info, an expiry time
 * and role info alongside INTLResult's fields; the constructors only forward to INTLResult.
 */
package com.fenvitix.api.dir;

import com.fenvitix.api.INTLResult;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLDirTreeResult extends INTLResult {

    public int tree_id_;
    public int node_id_;
    public String tree_info_;
    public int expire_time_;
    public String role_info_;

    public INTLDirTreeResult(){
        super();
    }

    public INTLDirTreeResult(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    public INTLDirTreeResult(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    @Override
    public String toString() {
        // Prints only the tree ID, node ID and tree info; expire_time_ and role_info_ are left
        // out.
        return "INTLDirTreeResult{" +
                "tree_id_=" + tree_id_ +
                ", node_id_=" + node_id_ +
                ", tree_info_=" + tree_info_ +
                '}';
    }
}
