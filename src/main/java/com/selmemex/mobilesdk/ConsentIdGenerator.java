package com.selmemex.mobilesdk;

import com.selmemex.mobilesdk.storage.ConsentPreferences;

import java.util.UUID;

/**
 * Utility class to generate a random ID and store it as the SelmeMex audit ID
 */
public final class ConsentIdGenerator {

    private final void saveId(ConsentPreferences preferences, String selmeMexAuditId) {
        if (preferences != null) {
            preferences.setSelmeMexAuditId(selmeMexAuditId);
        }
    }

    /**
     * Each call creates a fresh random UUID and overwrites any stored audit ID. With null
     * preferences the ID is still returned but not saved.
     */
    public final String generateId(ConsentPreferences sharedPreferencesStorage) {
        String auditId = UUID.randomUUID().toString();

        saveId(sharedPreferencesStorage, auditId);
        return auditId;
    }
}
