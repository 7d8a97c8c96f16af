package com.fenvitix.core.friend;

/**
 * The friends plug-ins' interface (FacebookFriend, LineFriend, TwitterFriend). Only its name is
 * needed here, by the web view's share message; the friends issue brings its methods.
 */
public interface FriendInterface {
}
