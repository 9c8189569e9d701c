package com.solsalio.lychee.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests and request signatures for the account API. All results are lower-case hex, so they
 * can go into a URL without encoding.
 */
public class Hasher {

    /**
     * The shared secret of the account service is not part of the code base: this placeholder
     * stands in for it, so the service refuses the signatures made with it.
     */
    private static final String signingSecret = "YOUR_SIGNING_SECRET";

    private static final Charset utf8 = Charset.forName("UTF-8");

    private static Hasher instance;

    private final SecureRandom random = new SecureRandom();

    private Hasher() {
    }

    public static synchronized Hasher getInstance() {
        if (instance == null) {
            instance = new Hasher();
        }
        return instance;
    }

    public static String md5(String input) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(input.getBytes(utf8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A fresh 128-bit random nonce.
     */
    public String generateRandomToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return toHex(bytes);
    }

    /**
     * HMAC-SHA256 of the data with the service's shared secret.
     */
    public String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingSecret.getBytes(utf8), "HmacSHA256"));
            return toHex(mac.doFinal(data.getBytes(utf8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
