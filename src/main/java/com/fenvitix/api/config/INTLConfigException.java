/*
 * Unchecked exception for a bad config entry, so callers need not declare it; the message names
 * the key and points the reader to INTLConfig.ini or RemoteConfig.
 */
package com.fenvitix.api.config;

/**
 * 配置异常
 */
public final class INTLConfigException extends RuntimeException {

  //===================================================================================================================
  // Constructors
  //===================================================================================================================

  public INTLConfigException(String key) {
    super(String.format("Invalid key-value pair for [%s]. Please double check INTLConfig.ini or RemoteConfig.", key));
  }

}
