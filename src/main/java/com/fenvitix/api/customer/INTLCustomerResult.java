/*
 * Result type for customer-service calls that adds a message type to INTLResult; every constructor
 * only forwards to the matching INTLResult constructor.
 */
package com.fenvitix.api.customer;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLCustomerResult extends INTLResult {
    public INTLCustomerResult() {
        super();
    }

    public INTLCustomerResult(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    public INTLCustomerResult(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public INTLCustomerResult(int resultCode) {
        super(resultCode);
    }


    /**
     * The JsonProp key matches the field name, trailing underscore included.
     */
    @JsonProp(value = "msg_type_")
    public int msg_type_;

    @Override
    public String toString() {
        // Extends the base class text rather than replacing it, so the inherited result fields
        // still appear.
        return super.toString() + ", msgType = " + msg_type_ + "'";
    }
}
