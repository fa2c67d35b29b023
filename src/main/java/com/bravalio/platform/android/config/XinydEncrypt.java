package com.bravalio.platform.android.config;

import com.bravalio.platform.android.antispam.RSAUtils;

/**
 * The request key sent beside the request time: the time enciphered with the platform's public
 * key (Base64).
 */
public class XinydEncrypt {

    public static String getHttpRKey(String rtime) {
        return RSAUtils.getInstance().encipherContent(rtime);
    }
}
