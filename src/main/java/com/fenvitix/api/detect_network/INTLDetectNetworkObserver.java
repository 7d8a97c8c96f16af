package com.fenvitix.api.detect_network;

/**
 * Observer handed to the core through INTLTools; the core calls it back.
 */
public interface INTLDetectNetworkObserver {
}
