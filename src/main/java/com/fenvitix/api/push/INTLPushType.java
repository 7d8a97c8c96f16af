/*
 * Four push events, split by remote or local notification and by foreground delivery or user tap,
 * each mapped to a fixed int from 0 to 3 that getValue returns.
 */
package com.fenvitix.api.push;

public enum INTLPushType {
    // 应用在前台 接收远程推送消息
    REMOTE_NOTIFICATION_FOREGROUND(0),
    // 远程推送消息弹框,用户点击之后调起应用
    REMOTE_NOTIFICATION_ClICK(1),
    // 应用在前台 接收本地推送消息
    LOCAL_NOTIFICATION_FOREGROUND(2),
    // 本地推送消息弹框,用户点击之后调起应用
    LOCAL_NOTIFICATION_ClICK(3);

    private final int value;

    private INTLPushType(final int newValue) {
        value = newValue;
    }

    public int getValue() {
        return value;
    }
}
