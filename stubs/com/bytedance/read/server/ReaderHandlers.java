// Stand-in server: the reader's chapter text and chapter keys. A book marked "encrypted" in
// books.json is served AES/CBC/PKCS5Padding: content = Base64(16-byte random IV + cipher text of
// the UTF-8 chapter HTML) under the signed-in user's key of the current key version (status 0);
// a user without that key gets status 2 and registers one first. Other books are plain (status 1).
// Keys are kept per user (session) and key version for as long as the server runs.
package com.bytedance.read.server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ReaderHandlers {
    /** The key version that new keys are made for. */
    static final long KEY_VERSION = 1;
    private static final SecureRandom RANDOM = new SecureRandom();

    private ReaderHandlers() {
    }

    static void register(StandInServer server) {
        server.register("/reading/reader/full/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                return chapter(request, request.param("item_id"));
            }
        });
        server.register("/reading/reader/crypt/register/v1/", new Handler() {
            @Override
            public Object handle(Request request) {
                Map<String, Object> keys = request.store.bucket(request.user(), "chapter_keys");
                synchronized (keys) {
                    if (!keys.containsKey(String.valueOf(KEY_VERSION))) {
                        byte[] key = new byte[16];
                        RANDOM.nextBytes(key);
                        keys.put(String.valueOf(KEY_VERSION), Base64.getEncoder().encodeToString(key));
                    }
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("key_version", KEY_VERSION);
                return data;
            }
        });
        server.register("/reading/reader/crypt/key/v1/", new Handler() {
            @Override
            public Object handle(Request request) throws Exception {
                Object key = request.store.bucket(request.user(), "chapter_keys").get(request.param("key_version"));
                if (key == null) {
                    throw new ApiError(1501, "no key of version " + request.param("key_version"));
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("key", key);
                return data;
            }
        });
    }

    private static Object chapter(Request request, String itemId) throws Exception {
        for (Map<String, Object> book : request.store.books()) {
            for (Map<String, Object> chapter : BookHandlers.chapters(book)) {
                if (!String.valueOf(chapter.get("item_id")).equals(itemId)) {
                    continue;
                }
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("title", chapter.get("title"));
                info.put("chapter_id", itemId);
                info.put("chapter_name", chapter.get("title"));
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("name", chapter.get("title"));
                data.put("info", info);
                String content = String.valueOf(chapter.get("content"));
                if (!Boolean.TRUE.equals(book.get("encrypted"))) {
                    data.put("status", 1);
                    data.put("content", content);
                    return data;
                }
                Object key = request.store.bucket(request.user(), "chapter_keys").get(String.valueOf(KEY_VERSION));
                if (key == null) {
                    data.put("status", 2);
                    return data;
                }
                data.put("status", 0);
                data.put("key_version", KEY_VERSION);
                data.put("content", encrypt(content, String.valueOf(key)));
                return data;
            }
        }
        throw new ApiError(101004, "chapter " + itemId + " does not exist");
    }

    static String encrypt(String text, String key) throws Exception {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }
}
