/*
 * getSalt makes a random 16-byte salt in Base64. secureEncrypt and secureDecrypt must get the same
 * key password and salt, since key() derives the AES key from both on every call. Each encryption
 * draws a fresh IV, so the same text encrypts differently each time. Decryption splits the IV back
 * off the front. GCM's tag check makes doFinal throw when the data, password or salt differ from
 * those used to encrypt.
 */
package coop.nisc.android.core.util;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored credentials with AES-GCM under a key derived (PBKDF2) from a key password and a
 * salt. The output is Base64 of the random IV followed by the cipher text.
 */
public final class UtilCrypto {
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Decryption reads exactly this many leading bytes as the IV, so changing it makes values
     * already stored unreadable.
     */
    private static final int IV_LENGTH = 12;

    private UtilCrypto() {
    }

    public static String getSalt() {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        return Base64.encodeToString(salt, Base64.NO_WRAP);
    }

    public static String secureEncrypt(String plainText, String keyPassword, String salt) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // doFinal appends the 128-bit (16-byte) tag. A 5-byte text thus becomes 21 sealed bytes,
        // and 12 + 21 = 33 bytes before Base64.
        cipher.init(Cipher.ENCRYPT_MODE, key(keyPassword, salt), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array(), Base64.NO_WRAP);
    }

    public static String secureDecrypt(String cipherText, String keyPassword, String salt) throws Exception {
        byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(keyPassword, salt), new GCMParameterSpec(128, data, 0, IV_LENGTH));
        // Only the bytes after the IV go to the cipher; the tag at their end is checked before any
        // text is returned.
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key(String keyPassword, String salt) throws Exception {
        // The iteration count, key length and Base64 salt decoding must stay as they are, or keys
        // for data already stored no longer match.
        PBEKeySpec spec = new PBEKeySpec(keyPassword.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
        return new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(), "AES");
    }
}
