/*
 * Stores Serializable values in a single SharedPreferences file: write wraps each value in an
 * Entry with its expiry time, serializes it with Java object streams and saves it as a Base64
 * string, and read reverses this. Expired entries and entries that fail to decode are removed when
 * they are read, so nothing is cleaned up until a read happens. Every public get, put, load, save
 * and user-data method builds a key from one, two or three parts and goes through the same write
 * and read.
 */
package com.bytedance.read.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.bytedance.read.app.AppUtils;
import com.bytedance.read.base.utils.Logger2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Named SharedPreferences, and a cache of Serializable values that expire: a value put with
 * expireSeconds > 0 reads as null once that time has passed; -1 keeps it. Keys of several parts
 * (user or book, module, key) are joined into one.
 */
public class LocalStorage {

    /**
     * All cached values share this one preference file, separate from any file opened by name
     * through getSharedPreferences.
     */
    private static final String CACHE_NAME = "local_storage_cache";

    /**
     * Protected so that LocalCache can extend the class; every member is static, so no instance is
     * needed.
     */
    protected LocalStorage() {
    }

    /**
     * MODE_PRIVATE keeps the file readable by this app only.
     */
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        return getSharedPreferences(context, name);
    }

    /** What is stored: the value and when it expires (-1 never). */
    private static class Entry implements Serializable {
        /**
         * Fixed so that entries written earlier still deserialize as long as the fields stay
         * compatible.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Absolute time in epoch milliseconds, or -1 when the entry never expires.
         */
        final long expireAt;
        final Serializable value;

        Entry(long expireAt, Serializable value) {
            this.expireAt = expireAt;
            this.value = value;
        }
    }

    /**
     * Resolved through the application context on each call, so it works before and after any
     * Activity exists.
     */
    private static SharedPreferences cache() {
        return getSharedPreferences(AppUtils.getApplication(), CACHE_NAME);
    }

    /**
     * Joins the parts with '/', e.g. key("u1", "shelf", "sort") gives "u1/shelf/sort"; a null part
     * is appended as "null", and key("a/b", "c") gives the same key as key("a", "b/c").
     */
    private static String key(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            // The separator goes only between parts, so a single part is used unchanged: key("k")
            // gives "k".
            if (builder.length() > 0) {
                builder.append('/');
            }
            builder.append(part);
        }
        return builder.toString();
    }

    private static void write(String key, Object value, int expireSeconds) {
        // A null value passes this check and is stored as an Entry holding null; a
        // non-Serializable value is skipped and any value already stored under the key stays.
        if (value != null && !(value instanceof Serializable)) {
            Logger2.w("LocalStorage: %s is not Serializable, not stored", key);
            return;
        }
        // Zero or negative seconds both mean never expire; 60 gives now + 60000 ms, and the 1000L
        // keeps the product in long arithmetic so large counts do not overflow int.
        long expireAt = expireSeconds > 0 ? System.currentTimeMillis() + expireSeconds * 1000L : -1;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new Entry(expireAt, (Serializable) value));
            out.close();
            // NO_WRAP gives a single-line string, and read decodes with the same flag; apply
            // writes to disk asynchronously.
            cache().edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            // Any serialization failure, such as a non-serializable field inside the value, is
            // logged and nothing is stored.
            Logger2.e("LocalStorage: cannot store %s: %s", key, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(String key) {
        String data = cache().getString(key, null);
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)));
            Entry entry = (Entry) in.readObject();
            in.close();
            // An expireAt of -1 skips the check; an expired entry is removed here and reads as
            // null, the same as a missing key.
            if (entry.expireAt >= 0 && entry.expireAt <= System.currentTimeMillis()) {
                cache().edit().remove(key).apply();
                return null;
            }
            // The cast is unchecked, so a wrong type only fails where the caller assigns the
            // result.
            return (T) entry.value;
        } catch (Exception e) {
            Logger2.e("LocalStorage: cannot read %s: %s", key, e);
            // Data that cannot be decoded is dropped so the same failure is not hit on every later
            // read.
            cache().edit().remove(key).apply();
            return null;
        }
    }

    public static <T> T get(String key) {
        return read(key(key));
    }

    public static void put(String key, Object value, int expireSeconds) {
        write(key(key), value, expireSeconds);
    }

    /**
     * Same as get(key); the other alias methods below likewise only forward to a get or put with
     * the same number of key parts.
     */
    public static <T> T getObject(String key) {
        return get(key);
    }

    public static void putObject(String key, Object value, int expireSeconds) {
        put(key, value, expireSeconds);
    }

    public static <T> T get(String group, String key) {
        return read(key(group, key));
    }

    public static void put(String group, String key, Object value, int expireSeconds) {
        write(key(group, key), value, expireSeconds);
    }

    public static <T> T load(String group, String key) {
        return get(group, key);
    }

    public static void save(String group, String key, Object value, int expireSeconds) {
        put(group, key, value, expireSeconds);
    }

    /**
     * Builds a two-part key with no user part, the same as put(module, key, value, expireSeconds).
     */
    public static void putWithoutUser(String module, String key, Object value, int expireSeconds) {
        put(module, key, value, expireSeconds);
    }

    public static <T> T get(String user, String module, String key) {
        return read(key(user, module, key));
    }

    public static void put(String user, String module, String key, Object value, int expireSeconds) {
        write(key(user, module, key), value, expireSeconds);
    }

    public static <T> T getUserData(String user, String module, String key) {
        return get(user, module, key);
    }

    public static void saveUserData(String user, String module, String key, Object value, int expireSeconds) {
        put(user, module, key, value, expireSeconds);
    }
}
