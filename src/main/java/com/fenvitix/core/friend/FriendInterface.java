package com.fenvitix.core.friend;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.friend.INTLFriendReqInfo;

/**
 * A friend channel (FacebookFriend, LineFriend, TwitterFriend), created by the core by class name
 * with its sequence id. Results go to IT.onPluginRetCallback.
 */
public interface FriendInterface {
    void share(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo);

    void sendMessage(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo);

    void queryFriends(INTLBaseParams baseParams, int page, int count, boolean isInGame);

    boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo);

    boolean isBackendSupported(INTLBaseParams baseParams, int type);
}
