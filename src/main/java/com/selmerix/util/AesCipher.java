/*
 * Encrypts and decrypts strings with AES under one 16-character key that the single INSTANCE
 * builds once, when the class loads. encrypt turns ciphertext into lowercase hex, and decrypt
 * parses that hex back into bytes before it deciphers them. Both directions build a fresh Cipher
 * on each call and share only the key, so either may be called first and in any order.
 */
package com.selmerix.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the one key string; callers use only the static methods, which read INSTANCE.key.
 */
public final class AesCipher {
    private static final AesCipher INSTANCE = new AesCipher();
    private String key;

    // Fibonacci-like sequence seeded with 1, 1; returns 0 for n <= 1
    private static int fibonacci(int n) {
        int f0 = 1;
        int f1 = 1;
        int result = 0;
        int i = 1;
        while (i < n) {
            result = f0 + f1;
            i++;
            f0 = f1;
            f1 = result;
        }
        return result;
    }

    private AesCipher() {
        this.key = null;
        String chars = "abcdefghijklmnopqrstuvwxyz!@#$%^&*()ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // Taking the remainder by length minus one keeps every index inside the string, but the
        // last character can never be picked.
        int size = chars.length() - 1;
        StringBuilder keyBuilder = new StringBuilder();
        // Only even arguments 2, 4, 6 and so on are used, one character each, until 16 characters
        // give a 128-bit AES key.
        int i = 2;
        while (keyBuilder.length() < 16) {
            keyBuilder.append(chars.charAt(fibonacci(i) % size));
            i += 2;
        }
        this.key = keyBuilder.toString();
    }

    public static String encrypt(String value) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeyspec = new SecretKeySpec(INSTANCE.key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Mode 1 is Cipher.ENCRYPT_MODE; PKCS5 padding rounds the input up to whole 16-byte
        // blocks, so a 5-byte value gives 16 bytes and 32 hex characters.
        cipher.init(1, skeyspec);
        // value.getBytes() uses the platform default charset, the same one decrypt uses to build
        // its String, so a round trip relies on both sides sharing that default.
        return toHex(cipher.doFinal(value.getBytes())).toLowerCase();
    }

    private static String toHex(byte[] result) {
        String hex = "";
        for (int i = 0; i < result.length; i++) {
            // Masking with 255 turns a signed byte such as -1 into 255 ("ff"), and a lone digit
            // such as "a" is padded to "0a" so every byte gives exactly two characters.
            String stmp = Integer.toHexString(result[i] & 255);
            if (stmp.length() == 1) {
                hex = hex + "0" + stmp;
            } else {
                hex = hex + stmp;
            }
        }
        return hex.toUpperCase();
    }

    public static String decrypt(String value) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeyspec = new SecretKeySpec(INSTANCE.key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Mode 2 is Cipher.DECRYPT_MODE.
        cipher.init(2, skeyspec);
        return new String(cipher.doFinal(hexToBytes(value)));
    }

    private static byte[] hexToBytes(String result) {
        if (result == null) {
            return null;
        }
        int len = result.length();
        // Null or odd-length input yields null instead of bytes.
        if (len % 2 == 1) {
            return null;
        }
        byte[] ret = new byte[(len / 2)];
        int i = 0;
        while (i != len / 2) {
            // Each pair of characters is parsed in base 16, which accepts both cases, so the
            // lowercase output of encrypt reads back; "ff" gives 255, and the cast stores it as
            // -1.
            ret[i] = (byte) Integer.parseInt(result.substring(i << 1, (i << 1) + 2), 16);
            i++;
        }
        return ret;
    }
}
