/*
 * Any version other than NONE gets the same AES-GCM handling. encrypt and decrypt share one AES
 * key that getKey loads or creates lazily. decrypt reverses encrypt's layout: base64 of the
 * 12-byte IV followed by the ciphertext with its 16-byte tag. A crypto or base64 failure logs a
 * warning and returns null instead of throwing.
 */
package com.evdedex.infra.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.utils.CryptoVersion;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values that the SDK stores on the device. VERSION_1 is AES-GCM with a key made on
 * first use and kept in the app's private preferences; the stored text is base64 of the IV and the
 * ciphertext.
 */
public class EncryptionHelper {

    private static final String TAG = "EncryptionHelper";
    private static final String PREFERENCES = "lp_encryption_pref";
    private static final String KEY_NAME = "key_v1";
    /**
     * decrypt reads the IV back from exactly this many leading bytes, so encrypt and decrypt must
     * use the same length.
     */
    private static final int IV_LENGTH = 12;

    /**
     * Cached after the first getKey call and read or written only inside the synchronized getKey.
     */
    private static SecretKey key;

    public static String encrypt(CryptoVersion version, String plainText) {
        if (plainText == null || version == CryptoVersion.NONE) {
            return plainText;
        }
        try {
            // A fresh random IV on every call means the same text encrypts to a different string
            // each time.
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the tag length in bits; doFinal appends a 16-byte tag, so "hi" (2 bytes)
            // gives 18 bytes of ciphertext, 30 stored bytes and 40 base64 characters.
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(128, iv));
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] stored = new byte[IV_LENGTH + cipherText.length];
            System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
            System.arraycopy(cipherText, 0, stored, IV_LENGTH, cipherText.length);
            // NO_WRAP keeps the text on one line and matches the flag that decrypt and getKey
            // decode with.
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            AppLogger.INSTANCE.warningThrowable(TAG, "Failed to encrypt", e);
            return null;
        }
    }

    /** An empty text is nothing stored and stays empty; text that does not decrypt gives null. */
    public static String decrypt(CryptoVersion version, String storedText) {
        if (storedText == null || storedText.isEmpty() || version == CryptoVersion.NONE) {
            return storedText;
        }
        try {
            byte[] stored = Base64.decode(storedText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, stored, 0, IV_LENGTH));
            // A wrong key or altered bytes fail the tag check with a GeneralSecurityException,
            // which the catch turns into null.
            byte[] plain = cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            AppLogger.INSTANCE.warningThrowable(TAG, "Failed to decrypt", e);
            return null;
        }
    }

    /**
     * Synchronized so that two first callers cannot each generate and store a different key.
     */
    private static synchronized SecretKey getKey() throws GeneralSecurityException {
        if (key == null) {
            SharedPreferences preferences = InfraCore.instance.getApplicationContext()
                    .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String stored = preferences.getString(KEY_NAME, null);
            if (stored == null) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                key = generator.generateKey();
                // The key is kept as base64 of its 32 raw bytes; apply writes in the background
                // while the field already holds the key.
                preferences.edit().putString(KEY_NAME, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).apply();
            } else {
                // Rebuilding the key from the stored bytes lets values encrypted in earlier runs
                // still decrypt.
                key = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
            }
        }
        return key;
    }
}
