package com.bravalio.platform.android.config;

import com.bravalio.platform.android.utils.XinydUtils;

/**
 * Request key of the platform protocol. The init reply hands over an origin key ("origkey"); every
 * request then carries rtime and rkey = md5(originKey + rtime), which the server can recompute.
 * Before the init reply the origin key is empty.
 */
public class XinydEncrypt {

    private static String originKey = "";

    public static void setOriginKey(String key) {
        originKey = key == null ? "" : key;
    }

    public static String getHttpRKey(String rtime) {
        return XinydUtils.md5(originKey + rtime);
    }
}
