/*
 * Encrypts and decrypts byte arrays with AES in CBC mode under a key tied to the device. The key
 * is the first 16 bytes of a SHA-256 hash over the caller's key bytes followed by the device's
 * Android ID. encryptWithAndroidId returns a fresh 16-byte IV followed by the cipher text, and
 * decryptWithAndroidId splits that same layout back apart. Decryption needs the same key bytes and
 * the same Android ID that were used for encryption.
 */
package com.elvitra.skolschema;

import android.content.Context;
import android.provider.Settings;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds no state; both methods are static and derive the key the same way.
 */
class AndroidIdCipher {
    public static byte[] decryptWithAndroidId(Context context, final byte[] mKey, final byte[] cipher) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Split the initialization vector and the cipher text
        final byte[] mIV =new byte[16];
        // Input shorter than 16 bytes makes this copy throw an IndexOutOfBoundsException.
        System.arraycopy(cipher, 0, mIV, 0, 16);
        final IvParameterSpec sIV = new IvParameterSpec(mIV);
        final byte[] data = new byte[(cipher.length-16)];
        // A 48-byte input yields a 16-byte IV and 32 bytes of cipher text.
        System.arraycopy(cipher, 16, data, 0, (cipher.length-16));

        // Get Android ID as bytes
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Uses the default charset, so both methods get the same bytes only while that charset
        // stays the same.
        byte[] androidId_bytes = androidId.getBytes();

        // Make Android ID together with initial key
        byte[] raw = new byte[mKey.length+androidId_bytes.length];
        System.arraycopy(mKey, 0, raw, 0, mKey.length);
        System.arraycopy(androidId_bytes, 0, raw, mKey.length, androidId_bytes.length);

        // Calculate SHA-256 checksum of the key+androidID
        byte[] mKey_checksum = new byte[16];
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(raw);
        // Only 16 of the 32 digest bytes are kept, giving a 128-bit AES key.
        System.arraycopy(md.digest(), 0, mKey_checksum, 0, 16);
        //Secret key for AES
        SecretKey secret = new SecretKeySpec(mKey_checksum,"AES");

        // Decrypt the AES cipher
        Cipher ci = Cipher.getInstance("AES/CBC/PKCS5Padding");
        ci.init(Cipher.DECRYPT_MODE, secret, sIV);

        // A wrong key or a different Android ID usually fails here with BadPaddingException.
        return ci.doFinal(data);
    }//decryptWithAndroidId

    public static byte[] encryptWithAndroidId(Context context, final byte[] mKey, final byte[] boll) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Random initialization vector
        final byte[] mIV =new byte[16];
        // A new random IV on each call gives different output for the same plaintext.
        new SecureRandom().nextBytes(mIV);
        final IvParameterSpec sIV = new IvParameterSpec(mIV);

        // Get Android ID as bytes
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        byte[] androidId_bytes = androidId.getBytes();

        // Make Android ID together with initial key
        byte[] raw = new byte[mKey.length+androidId_bytes.length];
        System.arraycopy(mKey, 0, raw, 0, mKey.length);
        System.arraycopy(androidId_bytes, 0, raw, mKey.length, androidId_bytes.length);

        // Calculate SHA-256 checksum of the key+androidID
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(raw);
        byte[] mKey_checksum = new byte[16];
        System.arraycopy(md.digest(), 0, mKey_checksum, 0, 16);
        //Secret key for AES
        SecretKey secret = new SecretKeySpec(mKey_checksum,"AES");

        // Encrypt with AES
        Cipher ci = Cipher.getInstance("AES/CBC/PKCS5Padding");
        ci.init(Cipher.ENCRYPT_MODE, secret, sIV);
        // PKCS5 padding always adds at least one byte, so 20 bytes become 32 and 16 bytes become
        // 32.
        byte[] msg = ci.doFinal(boll);

        // Prepend the initialization vector to the cipher text
        byte[] result =new byte[mIV.length+msg.length];
        System.arraycopy(mIV, 0, result, 0, mIV.length);
        System.arraycopy(msg, 0, result, mIV.length, (msg.length));

        // A 20-byte plaintext gives 48 bytes here, in the layout decryptWithAndroidId expects.
        return result;
    }//encryptWithAndroidId
}
