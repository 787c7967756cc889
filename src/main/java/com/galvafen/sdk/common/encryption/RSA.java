/*
 * Encrypts bytes with an RSA public key supplied as Base64 text. The text is decoded, parsed as an
 * X.509 SubjectPublicKeyInfo, and used for one-shot PKCS#1 v1.5 encryption.
 */
package com.galvafen.sdk.common.encryption;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密（RSA/ECB/PKCS1Padding）
 */
public class RSA {

    /**
     * @param data            明文（调用方传入的是 16 位 AES 密钥，一个分组即可）
     * @param base64PublicKey Base64 编码的 X.509 公钥
     */
    public static byte[] encryptByRSAPublicKey(byte[] data, String base64PublicKey) throws Exception {
        // DEFAULT decoding tolerates line breaks in the key text.
        byte[] keyBytes = android.util.Base64.decode(base64PublicKey, android.util.Base64.DEFAULT);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // doFinal handles a single block. Input longer than the key size in bytes minus 11 is
        // rejected, for example more than 117 bytes for a 1024-bit key.
        return cipher.doFinal(data);
    }
}
