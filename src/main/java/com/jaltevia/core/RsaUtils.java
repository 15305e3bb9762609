/*
 * Wraps RSA with PKCS#1 v1.5 padding for three tasks: public-key encryption of bytes, private-key
 * decryption of bytes, and SHA-1 signing of a string. Keys arrive Base64-encoded, public keys in
 * X.509 form and private keys in PKCS#8 form. Because one RSA operation handles a bounded size,
 * encryption and decryption split the input into blocks and join each block's output. The methods
 * that return Base64 strings swap '+' and '/' for '-' and '_', and they log failures and return
 * null, while the byte-array methods throw to the caller.
 */
package com.jaltevia.core;

import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {
    /**
     * Read once when the class is initialized, so StringTable.loadTables must have run before
     * RsaUtils is first used.
     */
    private static final String charsetName = StringTable.strings[159];
    /**
     * RSA最大加密明文长度
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;
    /**
     * RSA最大解密密文长度
     */
    private static final int MAX_DECRYPT_BLOCK = 128;

    public static byte[] rsaPrivateDecrypt(byte[] data, String privateKey) throws Exception {
        byte[] keyBytes = Base64Decoder.decode(privateKey);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateK = keyFactory.generatePrivate(pkcs8KeySpec);
        keyFactory.getAlgorithm();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateK);
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段解密
        while (inputLen - offSet > 0) {
            // Example: 384 bytes of ciphertext decrypt as three 128-byte blocks whose plaintexts
            // are joined; empty input skips the loop and returns an empty array.
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                cache = cipher.doFinal(data, offSet, MAX_DECRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            // The offset moves to the start of the next block, i times the block size.
            offSet = i * MAX_DECRYPT_BLOCK;
        }
        byte[] decryptedData = out.toByteArray();
        out.close();
        return decryptedData;
    }

    public static String rsaPublicEncryptBase64(byte[] data, String publicKey) {
        try {
            byte[] keyBytes = Base64.decode(publicKey, Base64.NO_WRAP);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
            String keyFactoryValue = "RSA";
            // From Android P on, the default provider is used; below P the factory is taken from
            // the "BC" provider.
            KeyFactory keyFactory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P?KeyFactory.getInstance(keyFactoryValue):KeyFactory.getInstance(keyFactoryValue,"BC");
            PublicKey publicK = keyFactory.generatePublic(x509KeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicK);
            int inputLen = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段加密
            while (inputLen - offSet > 0) {
                // Example: 300 bytes encrypt as blocks of 117, 117 and 66 bytes, giving three
                // ciphertext blocks that are concatenated.
                if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * MAX_ENCRYPT_BLOCK;
            }
            byte[] encryptedData = out.toByteArray();
            out.close();
            String res = Base64.encodeToString(encryptedData, Base64.NO_WRAP);
            // The Base64 has no line breaks; '+' and '/' become '-' and '_', and any '=' padding
            // stays.
            return res.replace('+', '-').replace('/', '_');
        } catch (Exception e) {
            LogUtils.logError("RSAUtils-encrypt:" + e.toString());
        }
        return null;
    }

    /**
     * Splits the input the same way as rsaPublicEncryptBase64 but uses the default KeyFactory
     * provider, returns raw bytes and lets exceptions reach the caller.
     */
    public static byte[] rsaPublicEncrypt(byte[] data, String publicKey) throws Exception {
        byte[] keyBytes = Base64Decoder.decode(publicKey);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicK = keyFactory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicK);
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        return encryptedData;
    }

    /**
     * 签名
     * */
    public static String rsaSign(String urlParams, String signKey) {
        try {
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(Base64.decode(signKey, Base64.NO_WRAP));
            String keyFactoryValue = "RSA";
            KeyFactory factory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P?KeyFactory.getInstance(keyFactoryValue):KeyFactory.getInstance(keyFactoryValue,"BC");
            PrivateKey rsaPrivateKeyParams = factory.generatePrivate(pkcs8EncodedKeySpec);
            Signature privateSignature = Signature.getInstance("SHA1WithRSA");
            privateSignature.initSign(rsaPrivateKeyParams);
            // The string is encoded with charsetName, then hashed and signed with SHA1WithRSA.
            privateSignature.update(urlParams.getBytes(charsetName));
            String som = Base64.encodeToString(privateSignature.sign(),Base64.NO_WRAP);
            return som.replace('+', '-').replace('/', '_');
        } catch (Exception e) {
            LogUtils.logError("RSAUtils-sign:" + e.toString());
        }
        return null;
    }

}
