package com.bytedance.read.reader.crypt;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Chapter text that the server sends encrypted (status 0) is AES/CBC/PKCS5Padding: content is
 * Base64 of a 16-byte IV followed by the cipher text of the UTF-8 chapter; the key is the Base64 of
 * the user's AES key (16, 24 or 32 bytes) of that key version.
 */
public class ChapterCrypt {
    private static final int IV_LENGTH = 16;

    public static byte[] decrypt(String content, String key) throws Exception {
        byte[] data = Base64.decode(content, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }
}
