/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. getRaw derives a 128-bit
 * key with PBKDF2-HMAC-SHA1 from the password and salt constants, and initializationVector
 * supplies a fixed IV. Because each call re-derives the same key and uses the same IV, decrypt
 * reverses encrypt only while these constants stay unchanged. Ciphertext travels as Base64 text,
 * and both directions return their input unchanged when one of the listed crypto exceptions
 * occurs.
 */
package com.teltebex.otpauth.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    private static final String secretKeyInstance = "PBKDF2WithHmacSHA1";
    private static final String cypherInstance = "AES/CBC/PKCS5Padding";
    private static final String plainText = "PLACEHOLDER_KEY";
    private static final String AESSalt = "PLACEHOLDER_SALT";
    /**
     * AES in CBC mode needs a 16-byte IV, and the 16 characters of this string give those bytes
     * through getBytes.
     */
    private static final String initializationVector = "8119745113154120";
    private static final int pswdIterations = 10;
    /**
     * Key length in bits for PBEKeySpec, so getRaw yields 16 bytes and the cipher runs as AES-128.
     */
    private static final int keySize = 128;

    public static String encrypt(final String data) {
        final SecretKeySpec key = new SecretKeySpec(getRaw(), "AES");
        try {
            final Cipher cipher = Cipher.getInstance(cypherInstance);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(initializationVector.getBytes()));

            final byte[] encryptedData = cipher.doFinal((data.getBytes()));
            // Base64.DEFAULT inserts line breaks into long output; decrypt decodes with the same
            // flag, which accepts them.
            return Base64.encodeToString(encryptedData, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException
                | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            LogUtil.e("Failed to encrypt data: " + e.getMessage());
            return data;
        }
    }

    public static String decrypt(final String data) {
        final byte[] rawData = Base64.decode(data, Base64.DEFAULT);
        final SecretKeySpec key = new SecretKeySpec(getRaw(), "AES");

        try {
            final Cipher cipher = Cipher.getInstance(cypherInstance);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(initializationVector.getBytes()));
            final byte[] decryptedData = cipher.doFinal(rawData);

            return new String(decryptedData, StandardCharsets.UTF_8);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            LogUtil.e("Failed to decrypt data " + e.getMessage());
            return data;
        }
    }

    /**
     * Runs the full PBKDF2 derivation on every call; identical inputs give an identical key, which
     * is what lets separate encrypt and decrypt calls agree.
     */
    private static byte[] getRaw() {
        try {
            final SecretKeyFactory factory = SecretKeyFactory.getInstance(secretKeyInstance);
            final KeySpec spec = new PBEKeySpec(plainText.toCharArray(), AESSalt.getBytes(), pswdIterations, keySize);

            final Key key = factory.generateSecret(spec);
            return key.getEncoded();
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            LogUtil.e("Failed to create AES key " + e.getMessage());
            return new byte[0];
        }
    }
}
