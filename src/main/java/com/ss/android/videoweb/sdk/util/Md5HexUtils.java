package com.ss.android.videoweb.sdk.util;

import java.security.MessageDigest;

/**
 * Hex helpers and an MD5 digest helper; output is always lowercase, two characters per input byte.
 */
public class Md5HexUtils {

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        }
        return toHexString(bytes, 0, bytes.length);
    }

    /**
     * Converts the contents of a byte array to a hexadecimal encoded String.
     *
     * @param bytes byte array to convert to a hex string.
     * @param offset location in the byte array to begin conversion.
     * @param length of bytes in the array to convert.
     * @return String containing a hex encoding of the desired content.
     */
    public static String toHexString( byte[] bytes, int offset, int length ) {
        if ( bytes == null ) {
            throw new NullPointerException( "bytes is null" );
        }
        // Offset plus length must stay within the array, otherwise an IndexOutOfBoundsException is
        // thrown before any work is done.
        if ( offset < 0 || offset + length > bytes.length ) {
            throw new IndexOutOfBoundsException();
        }

        int     i;
        int     di;
        char[]  hex = new char[ length * 2 ];
        for ( i = 0, di = 0; i < length; i++ ) {
            // Java bytes are signed, so 0xA5 reads as -91; the mask turns it into 165, which
            // splits into 10 ('a') and 5 ('5').
            int v = bytes[ i + offset ];
            v &= 0xFF; // Mask off the byte to convert it to a 32-bit integer.
            hex[ di++ ] = HEX_DIGITS[ v >> 4 ];   // Shift off the lower digit of the byte, to get upper digit.
            hex[ di++ ] = HEX_DIGITS[ v & 0xf ];  // Mask off the upper digit of the byte, to get lower digit.
        }

        return new String( hex, 0, hex.length );
    }


    /**
     * Lowercase hexadecimal digit characters, indexed by value.
     */
    static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'  };

    /**
     * Returns the lowercase hex MD5 digest of the UTF-8 bytes of the value,
     * or null for a null or empty value or on any error.
     */
    public static String md5(String value){
        try{
            if(value == null || value.length() == 0)
                return null;
            final MessageDigest messageDigest=MessageDigest.getInstance("MD5");
            messageDigest.update(value.getBytes("UTF-8"));
            // MD5 digests are 16 bytes, so a successful result is always 32 hex characters.
            return toHexString(messageDigest.digest());
        }catch(Exception e){
            return null;
        }
    }
}
