/*
 * Encrypts short strings with a fixed embedded RSA public key and returns them as Base64 text. On
 * every call, encipherContent parses the PEM-style constant into a PublicKey and initialises the
 * shared cipher for encryption with it. It then encodes the ciphertext without line breaks. One
 * instance is handed out through getInstance.
 */
package com.bravalio.platform.android.antispam;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class RSAUtils {
    private static RSAUtils rsaUtils;

    /**
     * PEM-style text whose header, footer and whitespace are stripped by stringToPublicKey before
     * Base64 decoding; the body must remain an X.509 SubjectPublicKeyInfo encoding.
     */
    private static final String publicKeyStr = "-----BEGIN RSA Public Key-----\n" +
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1GixQ1iT2SrsGmqoaDpq" + "nOz7rXYyrIaTVhANIRCDS0jJO2RuLL0KCwdpO5q5nKt1o4VbDSRn+9/vvgBj8WF7" +
            "zW9kjJGabVWi+JBlzwKUr7C9c3R5mSA9ANhiNN30eFuMe0/mYWZdkvI9yPXCyZu+" +
            "J0lHXK8VGa8XNM3flAptu2dQmG2hifBHsAb0pzvPWPuBHkmDrRaViOMtGsUaaEE2" +
            "318L/1AwLt96Y2+dX6jWMQSiReqL859E2XBRAV6bOFBhs1Vl84jZ6IXkJfZ16jqO" +
            "SoFU1mfMY0AC0S/B6HuBEtSv/zituDxMSu7aLoY0aHWwSh4LRfD3dFqGJTNtNRgJ" +
            "3wIDAQAB" + "-----END RSA Public Key-----";

    private Cipher cipher;
    private KeyPair keyPair;

    /**
     * Checked algorithm exceptions are rethrown unchecked, so a failure here surfaces from
     * getInstance.
     */
    public RSAUtils() {
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            keyPairGenerator.initialize(2048);
            keyPair = keyPairGenerator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException(e);
        }
    }

    public static RSAUtils getInstance() {
        if (rsaUtils == null) {
            rsaUtils = new RSAUtils();
        }
        return rsaUtils;
    }

    /**
     * The header is removed together with its trailing newline, then every remaining whitespace
     * character, leaving only the Base64 body for X509EncodedKeySpec.
     */
    private PublicKey stringToPublicKey(String publicKeyStr) throws Exception {
        publicKeyStr = publicKeyStr.replace("-----BEGIN RSA Public Key-----\n", "")
                .replace("-----END RSA Public Key-----", "")
                .replaceAll("\\s", "");
        byte[] publicKeyBytes = Base64.decode(publicKeyStr, Base64.DEFAULT);

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * With PKCS#1 v1.5 padding the input may be at most the key's modulus size in bytes minus 11;
     * longer content or a key parse error is caught and the method returns an empty string. The
     * padding is random, so the same input gives different output on each call.
     */
    public String encipherContent(String content) {
        if (rsaUtils == null) {
            rsaUtils = new RSAUtils();
        }
        String encryptedContent = "";
        try {
            PublicKey publicKey = stringToPublicKey(publicKeyStr);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] encryptedBytes = cipher.doFinal(content.getBytes());
            byte[] encode = Base64.encode(encryptedBytes, Base64.NO_WRAP);
            encryptedContent = new String(encode);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedContent;
    }
}
