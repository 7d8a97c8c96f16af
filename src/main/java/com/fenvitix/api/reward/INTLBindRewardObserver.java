package com.fenvitix.api.reward;

/**
 * Observer handed to the core through INTLTools; the core calls it back.
 */
public interface INTLBindRewardObserver {
}
