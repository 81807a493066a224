/*
 * Turns a string into the 32-character lowercase hex of its UTF-8 MD5 digest, used as a cache file
 * name; one shared instance serves all callers.
 */
package com.zalsaro.common.wrapper;

import java.security.MessageDigest;

/**
 * Names cache files after the hex MD5 of their URL (or key).
 */
public class Md5FileNameGenerator {

    private static final Md5FileNameGenerator sInstance = new Md5FileNameGenerator();

    private Md5FileNameGenerator() {
    }

    public static Md5FileNameGenerator getInstance() {
        return sInstance;
    }

    public String generate(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // String.valueOf turns a null key into "null", so null still gets a name.
            byte[] bytes = digest.digest(String.valueOf(url).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking makes the byte unsigned and %02x pads it, so -1 becomes "ff" and 5
                // becomes "05".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
