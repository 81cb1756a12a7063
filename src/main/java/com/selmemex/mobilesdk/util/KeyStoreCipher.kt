/*
 * Decrypts AES-GCM data with a secret key held in the Android Keystore and returns it as UTF-8
 * text.
 */
package com.selmemex.mobilesdk.util

import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec

/**
 * Decrypts what KeyStoreEncryptor encrypted, with the Android Keystore key under the same alias.
 */
class KeyStoreCipher {

    fun decrypt(alias: String, encryptedData: ByteArray, encryptionIv: ByteArray): String {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        // Throws when the alias has no secret key entry.
        val secretKey = (keyStore.getEntry(alias, null) as KeyStore.SecretKeyEntry).secretKey
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(128, encryptionIv))
        // doFinal also checks the 128-bit tag, so data or an IV that does not match throws.
        return String(cipher.doFinal(encryptedData), Charsets.UTF_8)
    }
}
