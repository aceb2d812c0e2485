package com.bytedance.read.reader.crypt;

import android.util.Base64;

import com.bytedance.read.base.http.ApiResponse;
import com.bytedance.read.base.http.exception.ErrorCodeException;
import com.bytedance.read.reader.api.ReaderApi;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Chapter text that the server sends encrypted (status 0) is AES/CBC/PKCS5Padding: content is
 * Base64 of a 16-byte IV followed by the cipher text of the UTF-8 chapter; the key is the Base64 of
 * the user's AES key (16, 24 or 32 bytes) of that key version. A user registers for a key first
 * (register gives the key version) and fetches the key of a version with getKey.
 */
public class ChapterCrypt {
    private static final int IV_LENGTH = 16;

    /**
     * Registers the user for a chapter key; emits the key version registered.
     */
    public static Observable<String> register(String userId) {
        return ReaderApi.getInstance().registerKey(userId).map(new Function<ApiResponse<ReaderApi.KeyData>, String>() {
            @Override
            public String apply(ApiResponse<ReaderApi.KeyData> response) throws Exception {
                if (response.code != 0 || response.data == null) {
                    throw new ErrorCodeException(response.code, response.message);
                }
                return String.valueOf(response.data.keyVersion);
            }
        });
    }

    /**
     * Emits the user's Base64 key of keyVersion.
     */
    public static Observable<String> getKey(String userId, long keyVersion) {
        return ReaderApi.getInstance().getKey(userId, keyVersion).map(new Function<ApiResponse<ReaderApi.KeyData>, String>() {
            @Override
            public String apply(ApiResponse<ReaderApi.KeyData> response) throws Exception {
                if (response.code != 0 || response.data == null || response.data.key == null) {
                    throw new ErrorCodeException(response.code, response.message);
                }
                return response.data.key;
            }
        });
    }

    public static byte[] decrypt(String content, String key) throws Exception {
        byte[] data = Base64.decode(content, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }
}
