/*
 * Base for internal result callbacks that carry the sequence id of the call they belong to;
 * subclasses receive a typed result through onNotify.
 */
package com.fenvitix.core;

import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLResultCallback;

public abstract class INTLInnerCallback<T> implements INTLResultCallback<INTLResult> {
    protected String mInvokeSeqId = "";

    public abstract void onNotify(T result);

    public String getInvokeSeqId() {
        return mInvokeSeqId;
    }

    public INTLInnerCallback() {

    }

    public INTLInnerCallback(String invokeSeqId) {
        this.mInvokeSeqId = invokeSeqId;
    }
}
