package com.bytedance.common.utility;

/**
 * Stand-in for the maker's utility library FileNameUtils: a file name made from a URL.
 */
public class FileNameUtils {

    /** The last path segment of the URL without query, or its hash when there is none. */
    public static String nameFromUrl(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.length() == 0 ? Integer.toHexString(url.hashCode()) : name;
    }
}
