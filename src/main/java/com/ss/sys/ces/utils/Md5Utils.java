/*
 * Hashes text with MD5 and renders bytes as lowercase hexadecimal.
 */
package com.ss.sys.ces.utils;

import java.security.MessageDigest;

public class Md5Utils
{
  static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

  /**
   * Returns null for null or empty text and when digesting or UTF-8 encoding fails; otherwise it
   * returns a 32-character hex string.
   */
  public static String md5(String text) {
    if ((text == null) || (text.length() == 0))
      return null;
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(text.getBytes("UTF-8"));
      return toHex(digest.digest());
    } catch (Exception e) {
    }return null;
  }

  public static String toHex(byte[] bytes)
  {
    if (bytes == null) {
      throw new NullPointerException("bytes is null");
    }
    return toHexRange(bytes, 0, bytes.length);
  }

  public static String toHexRange(byte[] bytes, int offset, int length) {
    if (bytes == null) {
      throw new NullPointerException("bytes is null");
    }
    // Rejects a negative offset or a range that runs past the end of the array.
    if ((offset < 0) || (offset + length > bytes.length)) {
      throw new IndexOutOfBoundsException();
    }
    int size = length * 2;
    char[] chars = new char[size];
    int pos = 0;
    for (int i = 0; i < length; i++) {
      // Masking makes the byte unsigned: -81 becomes 175, whose high nibble 10 gives 'a' and low
      // nibble 15 gives 'f'.
      int value = bytes[(i + offset)] & 0xFF;
      chars[(pos++)] = HEX_DIGITS[(value >> 4)];
      chars[(pos++)] = HEX_DIGITS[(value & 0xF)];
    }
    return new String(chars, 0, size);
  }
}
