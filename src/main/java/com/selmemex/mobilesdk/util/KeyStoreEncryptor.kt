/*
 * Encrypts UTF-8 text with AES-GCM. Every encrypt call first has generateSecretKey make a fresh
 * Keystore key under the alias, then stores the IV the cipher chose in iv. The caller must read iv
 * before the next call replaces it.
 */
package com.selmemex.mobilesdk.util

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * Encrypts with a new AES/GCM key generated in the Android Keystore under the given alias. The
 * IV of the last encryption is kept for the caller to store beside the data.
 */
class KeyStoreEncryptor {

    var iv: ByteArray? = null
        private set

    fun encrypt(alias: String, textToEncrypt: String): ByteArray {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, generateSecretKey(alias))
        // Read only after init: no IV is passed in, so the cipher picks one itself, and decryption
        // needs it together with the key.
        iv = cipher.iv
        // In Java's GCM the returned bytes are the ciphertext with the authentication tag
        // appended.
        return cipher.doFinal(textToEncrypt.toByteArray(Charsets.UTF_8))
    }

    private fun generateSecretKey(alias: String): SecretKey {
        // With the AndroidKeyStore provider, the key is created and held inside the Keystore under
        // the alias.
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        keyGenerator.init(
            KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build()
        )
        return keyGenerator.generateKey()
    }
}
