/*
 * Holds the static switches that InitTikTokEvent reads once to shape the SDK config, so any change
 * must be made before that call to take effect.
 */
package com.fenvitix.analytics;

public class TikTokEventInitViewModel {
    public static boolean autoEvent = true;
    public static boolean loggingStatus = true;
    public static boolean launchStatus = true;
    public static boolean retentionStatus = true;
    public static boolean advertiserIDCollectionEnable = true;
    public static boolean Metrics = true;
    public static boolean debugModeSwitch = true;
    public static boolean autoIapTrack = true;
    public static boolean lduModeSwitch = false;
    public static boolean initWithCallback = true;
}
