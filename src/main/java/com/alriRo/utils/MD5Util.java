/*
 * Hashes a byte array with MD5 and renders the 16-byte digest as 32 lowercase hex characters. It
 * returns null if hashing throws.
 */
package com.alriRo.utils;

import java.security.MessageDigest;

/************************************************************************************
 * 说明：MD5 信息摘要算法的工具类，主要用来生成 信息的消息摘要码
 * md5是32位字符
 *   
***********************************************************************************/
public class MD5Util {
    /**
     * Static synchronized locks the class, so concurrent calls run one at a time.
     */
    public static synchronized String getMD5(byte[] source) { 
        String s = null; 
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        MessageDigest md;
        try {
            md = MessageDigest.getInstance( "MD5" );
            md.update(source);
            byte tmp[] = md.digest();
            char str[] = new char[32];
            int k = 0;
            for ( int i = 0; i < 16; i++ ) {
                byte byte0 = tmp[i];
                // The byte is widened to int with sign extension, and & 0xf keeps one nibble: -85
                // (0xAB) gives 'a' and then 'b'.
                str[k++] = hexDigits[(byte0 >>> 4) & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];     
            }
            s = new String( str );
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
        }
        return s;
    }
}
