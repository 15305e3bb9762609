/*
 * Hashes strings and byte arrays with a MessageDigest whose algorithm name comes from StringTable,
 * and renders the digest as hex.
 */
package com.jaltevia.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
    static MessageDigest createDigest() {
        // A fresh digest per call means callers never share digest state.
        try {
            return MessageDigest.getInstance(StringTable.strings[166]);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
    public static byte[] hashString(String value){
        return hashBytes(value.getBytes());
    }
    public static byte[] hashBytes(byte[] bytes){
        return createDigest().digest(bytes);
    }
    public static String hashHex(String value){
        return HexUtils.toHexString(hashString(value));
    }
}
