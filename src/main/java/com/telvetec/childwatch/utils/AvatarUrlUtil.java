package com.telvetec.childwatch.utils;

/**
 * Avatar URLs on the platform's HTTP host, where watch/uploadAvatar.mo and mobile/uploadAvatar.mo
 * store them.
 */
public class AvatarUrlUtil {

    private static final String HOST = "http://api.example:8889/";

    public static String getWatchAvatarUrl(long watchId) {
        return HOST + "avatar/watch/" + watchId + ".jpg";
    }

    public static String getMobileAvatarUrl(long mobileId) {
        return HOST + "avatar/mobile/" + mobileId + ".jpg";
    }
}
