/*
 * Turns text into AES ciphertext bytes and back, and bytesToString renders bytes as hex. encrypt
 * returns raw bytes, so a caller pairs it with bytesToString to get the hex text that decrypt
 * accepts. Each call builds a fresh Cipher from the key fixed at construction.
 */
package com.lorneto.ksaendeals.network;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server protocol's encoding: AES-128 (ECB, PKCS5 padding) keyed with the 16-character session
 * key, carried as lowercase hex text.
 */
public class Encryptor {
    private final SecretKeySpec key;

    public Encryptor(String sessionKey) {
        // The key length is the UTF-8 byte length of the session key, so characters that take
        // several bytes make it longer. Cipher.init rejects any length AES does not accept.
        key = new SecretKeySpec(sessionKey.getBytes(StandardCharsets.UTF_8), "AES");
    }

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] decrypt(String hex) throws Exception {
        // Each pair of hex digits becomes one byte, and an odd trailing digit is dropped by the
        // integer division. For example, "0a1" yields the single byte 0x0a.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    public static String bytesToString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xff keeps negative bytes positive, so the byte -1 prints as "ff"
            // rather than as a sign-extended value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
