/*
 * Makes random alphanumeric keys and encrypts a UTF-8 string with AES in CBC mode under a key
 * given as text. The key string's UTF-8 bytes are used directly as the AES key, so their length
 * must be a valid AES size (16, 24 or 32 bytes), or cipher init throws.
 */
package com.galvafen.sdk.common.encryption;

import com.galvafen.sdk.common.Constant;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密（AES/CBC/PKCS5Padding，IV 为 Constant.DATA.AES_IV）
 */
public class AES {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 生成指定长度的随机密钥（字母和数字）
     */
    public static String getSecretKey(int len) {
        StringBuilder builder = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            // Each character is drawn from the 62 in CHARS. Every one is ASCII, so len 16 gives a
            // 16-character key that is also 16 bytes in UTF-8.
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }

    public static byte[] encryptByAES(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(UTF_8), "AES");
        // The IV is rebuilt from Constant.DATA.AES_IV on every call. Its UTF-8 bytes must be
        // exactly 16 long for CBC, or init throws.
        IvParameterSpec ivSpec = new IvParameterSpec(Constant.DATA.AES_IV.getBytes(UTF_8));
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        // PKCS5 padding always adds 1 to 16 bytes to fill the block: a 20-byte plaintext yields 32
        // bytes, and a 16-byte one also yields 32.
        return cipher.doFinal(plain.getBytes(UTF_8));
    }
}
