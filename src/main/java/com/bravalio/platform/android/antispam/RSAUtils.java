/*
 * Encrypts strings with an embedded RSA public key using PKCS#1 v1.5 padding and returns the
 * ciphertext as unwrapped Base64. getInstance lazily creates one shared instance holding the
 * Cipher. encipherContent parses the key text on each call, initializes the cipher and encrypts,
 * returning an empty string instead of throwing on any failure.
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
    private KeyPair keyPair;
    private Cipher cipher;

    private static final String publicKeyStr = "-----BEGIN RSA Public Key-----\n" +
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1GixQ1iT2SrsGmqoaDpq" +
            "nOz7rXYyrIaTVhANIRCDS0jJO2RuLL0KCwdpO5q5nKt1o4VbDSRn+9" +
            "/vvgBj8WF7zW9kjJGabVWi+JBlzwKUr7C9c3R5mSA9ANhiNN3" +
            "0eFuMe0/mYWZdkvI9yPXCyZu+J0lHXK8VGa8XNM3flAptu2dQmG2hifBHsAb0pzvPWPuBHkmDrRaViOMtGsUaaEE23" +
            "18L/1AwLt96Y2+dX6jWMQSiReqL859E2XBRAV6bOFBhs1Vl84jZ6IXkJfZ16jqOSoFU1mfMY0AC0S/B6HuBEtSv/zitu" +
            "DxMSu7aLoY0aHWwSh4LRfD3dFqGJTNtNRgJ3wIDAQAB" +
            "-----END RSA Public Key-----";

    public static RSAUtils getInstance() {
        if (rsaUtils == null) {
            rsaUtils = new RSAUtils();
        }
        return rsaUtils;
    }

    public RSAUtils() {
        try {
            // A missing algorithm or padding surfaces as a RuntimeException from the constructor.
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
    public String encipherContent(String str){
        if (rsaUtils ==null) {
            rsaUtils = new RSAUtils();
        }
        try {
            String contentPublicKey = publicKeyStr;
            cipher.init(Cipher.ENCRYPT_MODE,stringToPublicKey(contentPublicKey));
            // The string is encoded with the platform default charset. Input longer than the key's
            // PKCS#1 limit makes doFinal throw, and the method then returns "".
            byte[] enbyteArray=cipher.doFinal(str.getBytes());
            byte[] resubytesByteArray = Base64.encode(enbyteArray,Base64.NO_WRAP);
            return new String(resubytesByteArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // Function to convert a RSA public key in String format to a PublicKey
    private PublicKey stringToPublicKey(String publicKeyString) throws Exception {
        // Strips the header and its newline, the footer and all remaining whitespace, then
        // Base64-decodes the rest as an X.509 SubjectPublicKeyInfo structure.
        String formattedPublicKey = publicKeyString.replace(
                "-----BEGIN RSA Public Key-----\n", "");
        formattedPublicKey = formattedPublicKey.replace(
                "-----END RSA Public Key-----", "");
        formattedPublicKey = formattedPublicKey.replaceAll("\\s", "");
        byte[] publicKeyBytes = Base64.decode(formattedPublicKey, Base64.DEFAULT);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(spec);
    }
}
