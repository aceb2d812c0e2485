// Stand-in for the maker's utility library (com.bytedance.common.utility): own code written from its callers.
package com.bytedance.common.utility;

import java.security.MessageDigest;

public class FileNameUtils {
    /** A file name for a URL: the hex MD5 of the URL. */
    public static String nameFromUrl(String url) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }
}
