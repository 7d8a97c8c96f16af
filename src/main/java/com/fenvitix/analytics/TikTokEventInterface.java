package com.fenvitix.analytics;

import com.tiktok.TikTokBusinessSdk;

/**
 * Receives the result of TikTokEvent.InitTikTokEvent's SDK initialisation.
 */
public interface TikTokEventInterface {
    void initSuccess(TikTokBusinessSdk.TTConfig ttConfig);

    void initFail(int code, String msg);
}
