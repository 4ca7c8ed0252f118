/*
 * Stand-in for the Umeng share SDK (not served by any registry reachable here): only what the app calls.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE;

    /**
     * The platform of that name, or null for a name it does not hold.
     */
    public static SHARE_MEDIA convertToEmun(String name) {
        for (SHARE_MEDIA media : values()) {
            if (media.name().equals(name)) {
                return media;
            }
        }
        return null;
    }
}
