package com.fenvitix.api.cutout;

/**
 * Observer handed to the core through INTLTools; the core calls it back.
 */
public interface INTLCutoutObserver {
}
