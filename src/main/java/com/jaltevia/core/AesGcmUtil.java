/*
 * Turns text into AES-GCM ciphertext and back, with both the key and the ciphertext carried as
 * Base64 strings. encrypt and decrypt build the same 12-byte nonce and the same 128-bit tag
 * length, so the output of encrypt can be passed to decrypt with the same key.
 */
package com.jaltevia.core;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesGcmUtil {

    public static String decrypt(String key, String encryptedBase64) throws Exception {
        byte[] encryptedData = Base64.decode(encryptedBase64, Base64.DEFAULT);// base64编码的加密信息

        byte[] nonce = new byte[12];// 偏移向量

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKeySpec spec = new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES");// 构造密钥
        // The last 16 bytes of the decoded input are the GCM tag; doFinal throws if the tag does
        // not match the key, nonce and data, so a wrong key or altered text fails instead of
        // returning garbage.
        cipher.init(Cipher.DECRYPT_MODE, spec, new GCMParameterSpec(128, nonce));// 设置解密模式
        byte[] decrypted = cipher.doFinal(encryptedData);
        return new String(decrypted, "utf-8");
    }

    /**
     * The result is Base64 of the ciphertext followed by the 16-byte tag, so a 5-byte message
     * gives 21 bytes, which is 28 Base64 characters; Base64.DEFAULT also adds a trailing line
     * break.
     */
    public static String encrypt(String message, String key) throws Exception {
        // 生成12字节的初始化向量
        byte[] iv = new byte[12];
        // 使用AES/GCM/NoPadding模式
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 使用提供的密钥和初始化向量初始化加密器
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES"), new GCMParameterSpec(128, iv));
        // 加密消息
        byte[] encrypted = cipher.doFinal(message.getBytes());
        // 将加密后的消息转换为Base64编码
        String base64Encrypted = Base64.encodeToString(encrypted, Base64.DEFAULT);
        return base64Encrypted;
    }
}
