package com.fenvitix.api.dns;

/**
 * Observer handed to the core through INTLTools; the core calls it back.
 */
public interface INTLDNSObserver {
}
