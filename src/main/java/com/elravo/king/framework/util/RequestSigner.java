/*
 * Builds signed request parameters: the session id, the current Unix time in seconds, a signature
 * and a fixed agent string.
 */
package com.elravo.king.framework.util;

import com.elravo.ifa.app.standard.UserSession;

import java.util.HashMap;

/**
 * Request signing utility.
 */
public class RequestSigner {

    public static HashMap<String, String> buildSignedParams(String url) {
        String sid = UserSession.sessionId;
        String timestamp = Long.toString(System.currentTimeMillis() / 1000L);
        String salt = "<sign-salt>";
        // The signature is the MD5 of salt, url, sid and timestamp joined by "@", so the receiver
        // must rebuild it from the same values in the same order.
        String signature = Md5Util.md5(salt + "@" + url + "@" + sid + "@" + timestamp);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sid", sid);
        params.put("t", timestamp);
        params.put("sign", signature);
        params.put("agent", "android/1.0");
        return params;
    }
}
