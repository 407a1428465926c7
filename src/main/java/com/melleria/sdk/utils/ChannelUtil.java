package com.melleria.sdk.utils;

import com.melleria.sdk.constant.OverseaBaseConstant.LoginType;

public class ChannelUtil {

    /**
     * Shown name of a login channel id, "" for an unknown id.
     */
    public static String getChannelName(String channelId) {
        if (LoginType.GOOGLE.equals(channelId)) {
            return "Google";
        } else if (LoginType.FACEBOOK.equals(channelId)) {
            return "Facebook";
        } else if (LoginType.TWITTER.equals(channelId)) {
            return "Twitter";
        }
        return "";
    }
}
