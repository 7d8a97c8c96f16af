/*
 * Result type for a config fetch that adds version, signature and key/value map fields to
 * INTLResult; each constructor forwards its argument to the matching INTLResult constructor and
 * sets none of the three fields itself.
 */
package com.fenvitix.api.config;

import com.fenvitix.api.INTLResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLConfigResult extends INTLResult {

    public String cfgVersion;
    public String cfgSign;
    public HashMap<String, String> cfg;

    public INTLConfigResult() {
        super();
    }
    public INTLConfigResult(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }
    public INTLConfigResult(String jsonStr) throws JSONException {
        super(jsonStr);
    }
    public INTLConfigResult(int resultCode) {
        super(resultCode);
    }
}
