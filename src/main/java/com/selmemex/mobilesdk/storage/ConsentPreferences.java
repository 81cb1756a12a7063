/*
 * Keeps consent and user-id state in Android SharedPreferences through small helpers that read
 * strings or ints and write each change with its own editor and apply(). Getters turn absent
 * values into defaults: 0 for times, false for flags, -1 or null for ints, and null for strings.
 * The user id is Base64-encoded, and on API 23+ it is also encrypted, with its IV stored beside
 * it, so saveUserId and getUserId share one alias and one set of Base64 flags. loadPreferences
 * snapshots the known keys into two pending maps, and flushPending writes them back and empties
 * the maps, so a flush restores something only after a load.
 */
package com.selmemex.mobilesdk.storage;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.selmemex.mobilesdk.util.LoggerKt;
import com.selmemex.mobilesdk.util.KeyStoreCipher;
import com.selmemex.mobilesdk.util.KeyStoreEncryptor;
import com.selmemex.mobilesdk.util.LrConstants;
import com.selmemex.mobilesdk.util.LrConstants.IabTcfKey;
import com.selmemex.mobilesdk.util.LrConstants.SelmeMexKey;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes consent state in two preference files. The default file holds the IAB TCF and
 * SelmeMex keys. The secondary file holds the user id, its type and the IV; it may be null, in
 * which case writes to it are skipped.
 */
public final class ConsentPreferences {
    /**
     * May be null; the write helpers skip a null file, and the user-id methods test for null
     * before reading it.
     */
    private final SharedPreferences secondaryPreferences;
    /**
     * Used directly by every getter, removeKeys and loadPreferences, so it has to be non-null.
     */
    private final SharedPreferences defaultPreferences;
    /**
     * Snapshot of matched default-file keys mapped to String or Integer values; loadPreferences
     * fills it and flushPending swaps in a new empty map.
     */
    private HashMap<String, Object> pendingDefaultValues;
    /**
     * Same kind of snapshot for the secondary file, holding every key found there.
     */
    private HashMap<String, Object> pendingSecondaryValues;

    public ConsentPreferences(SharedPreferences defaultSharedPreferences, SharedPreferences secondaryPreferences) {
        this.defaultPreferences = defaultSharedPreferences;
        this.secondaryPreferences = secondaryPreferences;

        // Both maps start empty, so a flushPending before any loadPreferences writes nothing.
        pendingDefaultValues = new HashMap<>();
        pendingSecondaryValues = new HashMap<>();
    }

    private String readString(SharedPreferences preferences, String key) {
        // Absent keys give null; SharedPreferences throws ClassCastException when the key holds a
        // non-String value, which readValue relies on.
        return preferences.getString(key, null);
    }

    private void writeString(SharedPreferences preferences, String key, String value) {
        // A null file is skipped. Each call opens its own editor, and apply() updates memory at
        // once and disk asynchronously, so separate writes are never grouped into one transaction.
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                SharedPreferences.Editor updated = editor.putString(key, value);
                if (updated != null) {
                    updated.apply();
                }
            }
        }
    }

    private int readInt(SharedPreferences preferences, String key) {
        // -1 marks an absent key; a stored -1 reads the same way, which the nullable getters below
        // turn into null.
        return preferences.getInt(key, -1);
    }

    private void writeInt(SharedPreferences preferences, String key, int value) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                SharedPreferences.Editor updated = editor.putInt(key, value);
                if (updated != null) {
                    updated.apply();
                }
            }
        }
    }

    private void removeKey(SharedPreferences preferences, String key) {
        // Like the write helpers, a null file makes this a no-op, which lets removeUserData run
        // without a secondary file.
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                SharedPreferences.Editor updated = editor.remove(key);
                if (updated != null) {
                    updated.apply();
                }
            }
        }
    }

    // Values are stored either as strings or as ints; fall back to int when the string read fails.
    private Object readValue(SharedPreferences preferences, String key) {
        // Example: a key holding "abc" returns that String, while a key holding the int 5 makes
        // getString throw and yields Integer 5.
        Object ret;
        try {
            ret = readString(preferences, key);
        } catch (ClassCastException e) {
            ret = readInt(preferences, key);
        }
        return ret;
    }

    // LR VALUES

    public final void setLastUserInteractionTime(long lastUserInteractionTime) {
        // Stored as a decimal string, not a long, so the getter parses it back; 1234 is written as
        // "1234".
        writeString(defaultPreferences, SelmeMexKey.LAST_USER_INTERACTION_TIME.getKey(), String.valueOf(lastUserInteractionTime));
    }

    public final long getLastUserInteractionTime() {
        String ret = readString(defaultPreferences, SelmeMexKey.LAST_USER_INTERACTION_TIME.getKey());
        // An absent key reads as 0; a non-numeric string would make Long.parseLong throw
        // NumberFormatException.
        return Long.parseLong(ret == null ? "0" : ret);
    }

    public final void setNextResurfaceTime(long nextResurfaceTime) {
        writeString(defaultPreferences, SelmeMexKey.NEXT_RESURFACE_TIME.getKey(), String.valueOf(nextResurfaceTime));
    }

    public final long getNextResurfaceTime() {
        // Absent reads as 0, with the same string parsing as the interaction time.
        String ret = readString(defaultPreferences, SelmeMexKey.NEXT_RESURFACE_TIME.getKey());
        return Long.parseLong(ret == null ? "0" : ret);
    }

    public final void setConsentAccept(boolean consentAccept) {
        // Booleans in this group are stored as the strings "true" or "false".
        writeString(defaultPreferences, SelmeMexKey.CONSENT_ACCEPT.getKey(), String.valueOf(consentAccept));
    }

    public final boolean isConsentAccept() {
        String ret = readString(defaultPreferences, SelmeMexKey.CONSENT_ACCEPT.getKey());
        // Boolean.parseBoolean gives true only for "true" in any case, so an absent key or any
        // other text reads as false.
        return Boolean.parseBoolean(ret == null ? "false" : ret);
    }

    public final void setConsentDeny(boolean consentDeny) {
        writeString(defaultPreferences, SelmeMexKey.CONSENT_DENY.getKey(), String.valueOf(consentDeny));
    }

    public final boolean isConsentDeny() {
        String ret = readString(defaultPreferences, SelmeMexKey.CONSENT_DENY.getKey());
        // Stored independently of the accept flag, so both can read true at once.
        return Boolean.parseBoolean(ret == null ? "false" : ret);
    }

    public final void setAppIdTime(String appIdTime) {
        // Written as given with no parsing; passing null to putString removes the key.
        writeString(defaultPreferences, SelmeMexKey.APP_ID_TIME.getKey(), appIdTime);
    }

    public final String getAppIdTime() {
        return readString(defaultPreferences, SelmeMexKey.APP_ID_TIME.getKey());
    }

    public final void setSelmeMexTcfConfigVersion(int selmeMexTcfConfigVersion) {
        // Stored as an int, unlike most SelmeMex values here, which go through strings.
        writeInt(defaultPreferences, SelmeMexKey.LIVE_RAMP_TCF_CONFIG_VERSION.getKey(), selmeMexTcfConfigVersion);
    }

    public final void setSelmeMexAuditId(String auditId) {
        writeString(defaultPreferences, SelmeMexKey.LIVE_RAMP_AUDIT_ID_KEY.getKey(), auditId);
    }

    public final String getSelmeMexAuditId() {
        return readString(defaultPreferences, SelmeMexKey.LIVE_RAMP_AUDIT_ID_KEY.getKey());
    }

    public final void setSelmeMexTcString(String tcString) {
        writeString(defaultPreferences, SelmeMexKey.LIVE_RAMP_TC_STRING_KEY.getKey(), tcString);
    }

    public final String getSelmeMexTcString() {
        return readString(defaultPreferences, SelmeMexKey.LIVE_RAMP_TC_STRING_KEY.getKey());
    }

    public final void setDailyActiveUsers(int dailyActiveUsers) {
        writeInt(defaultPreferences, "LR_daily_active_users", dailyActiveUsers);
    }

    public final int getDailyActiveUsers() {
        // Returns -1 when the value was never set.
        return readInt(defaultPreferences, "LR_daily_active_users");
    }

    public final void setConfigurationUpdated(boolean configurationUpdated) {
        writeString(defaultPreferences, SelmeMexKey.CONFIGURATION_UPDATED.getKey(), String.valueOf(configurationUpdated));
    }

    public final boolean isConfigurationUpdated() {
        String ret = readString(defaultPreferences, SelmeMexKey.CONFIGURATION_UPDATED.getKey());
        return Boolean.parseBoolean(ret == null ? "false" : ret);
    }

    public final void setGvlUpdated(boolean gvlUpdated) {
        writeString(defaultPreferences, SelmeMexKey.GVL_UPDATED.getKey(), String.valueOf(gvlUpdated));
    }

    public final boolean isGvlUpdated() {
        String ret = readString(defaultPreferences, SelmeMexKey.GVL_UPDATED.getKey());
        return Boolean.parseBoolean(ret == null ? "false" : ret);
    }

    // On API 23+ the identifier is encrypted with the keystore and its IV is stored alongside.
    // Each save makes a new key, so saves and reads take turns: a save that overlapped another
    // would store data under a key that was already replaced.
    public final synchronized void saveUserId(String identifier, String type) {
        byte[] encodedData;
        // From API 23 (M) the identifier goes through the keystore encryptor; older versions store
        // its plain UTF-8 bytes under the same Base64 encoding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyStoreEncryptor encryptor = new KeyStoreEncryptor();
            try {
                // Encrypts under a fixed alias string, which getUserId passes again when
                // decrypting.
                encodedData = encryptor.encrypt("com.selmemex.mobilesdk.alias", identifier);
                if (secondaryPreferences != null) {
                    // The IV is needed for decryption, so it is saved next to the data, using the
                    // URL-safe, unpadded, unwrapped Base64 flags that getUserId decodes with.
                    writeString(secondaryPreferences, "LR_iv", Base64.encodeToString(encryptor.getIv(), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE));
                }
            } catch (Exception e) {
                // On failure nothing more is written, so the earlier stored user id and type stay
                // as they were.
                LoggerKt.logError(this, "Error occurred while saving user id: " + e.getMessage());
                return;
            }
        } else {
            encodedData = identifier.getBytes(StandardCharsets.UTF_8);
        }
        // Example below API 23: identifier "ab" gives bytes 0x61 0x62, encoded as "YWI" because
        // the "=" padding is dropped.
        String data = Base64.encodeToString(encodedData, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
        if (secondaryPreferences != null) {
            // Data and type are written separately, each applied on its own.
            writeString(secondaryPreferences, SelmeMexKey.USER_ID.getKey(), data);
        }
        if (secondaryPreferences != null) {
            // The type string steers parsing in getUserId: "Int" and "Long" come back as numbers,
            // and anything else comes back as a String.
            writeString(secondaryPreferences, SelmeMexKey.USER_ID_TYPE.getKey(), type);
        }
    }

    // IAB VALUES

    public final void setCmpSdkId(int cmpSdkId) {
        writeInt(defaultPreferences, IabTcfKey.IABTCF_CMP_SDK_ID_KEY.getKey(), cmpSdkId);
    }

    public final int getCmpSdkId() {
        // Returns -1 when absent, as do the other plain int getters in this group.
        return readInt(defaultPreferences, IabTcfKey.IABTCF_CMP_SDK_ID_KEY.getKey());
    }

    public final void setCmpSdkVersion() {
        // Always writes 1; the caller cannot choose the version.
        writeInt(defaultPreferences, IabTcfKey.IABTCF_CMP_SDK_VERSION_KEY.getKey(), 1);
    }

    public final int getCmpSdkVersion() {
        return readInt(defaultPreferences, IabTcfKey.IABTCF_CMP_SDK_VERSION_KEY.getKey());
    }

    public final void setPolicyVersion(int policyVersion) {
        writeInt(defaultPreferences, IabTcfKey.IABTCF_POLICY_VERSION_KEY.getKey(), policyVersion);
    }

    public final int getPolicyVersion() {
        return readInt(defaultPreferences, IabTcfKey.IABTCF_POLICY_VERSION_KEY.getKey());
    }

    public final void setPublisherCc(String publisherCC) {
        writeString(defaultPreferences, IabTcfKey.IABTCF_PUBLISHER_CC_KEY.getKey(), publisherCC);
    }

    public final String getPublisherCc() {
        return readString(defaultPreferences, IabTcfKey.IABTCF_PUBLISHER_CC_KEY.getKey());
    }

    public final void setPurposeOneTreatment(int purposeOneTreatment) {
        writeInt(defaultPreferences, IabTcfKey.IABTCF_PURPOSE_ONE_TREATMENT_KEY.getKey(), purposeOneTreatment);
    }

    public final int getPurposeOneTreatment() {
        return readInt(defaultPreferences, IabTcfKey.IABTCF_PURPOSE_ONE_TREATMENT_KEY.getKey());
    }

    public final void setUseNonStandardStacks(int useNonStandardStacks) {
        writeInt(defaultPreferences, IabTcfKey.IABTCF_USE_NON_STANDARD_STACKS_KEY.getKey(), useNonStandardStacks);
    }

    public final Integer getUseNonStandardStacks() {
        int ret = readInt(defaultPreferences, IabTcfKey.IABTCF_USE_NON_STANDARD_STACKS_KEY.getKey());
        // Maps the -1 marker to null so callers can tell an unset value from 0; a stored -1 also
        // reads as null.
        return ret != -1 ? ret : null;
    }

    public final void setPublisherConsent(String publisherConsent) {
        writeString(defaultPreferences, IabTcfKey.IABTCF_PUBLISHER_CONSENT_KEY.getKey(), publisherConsent);
    }

    public final String getPublisherConsent() {
        return readString(defaultPreferences, IabTcfKey.IABTCF_PUBLISHER_CONSENT_KEY.getKey());
    }

    public final void setPublisherLegitimateInterests(String publisherLegitimateInterests) {
        writeString(defaultPreferences, IabTcfKey.IABTCF_PUBLISHER_LEGITIMATE_INTERESTS_KEY.getKey(), publisherLegitimateInterests);
    }

    public final String getPublisherLegitimateInterests() {
        return readString(defaultPreferences, IabTcfKey.IABTCF_PUBLISHER_LEGITIMATE_INTERESTS_KEY.getKey());
    }

    public final void setPublisherCustomPurposesConsents(String publisherCustomPurposesConsents) {
        writeString(defaultPreferences, IabTcfKey.IABTCF_PUBLISHER_CUSTOM_PURPOSES_CONSENTS_KEY.getKey(), publisherCustomPurposesConsents);
    }

    public final String getPublisherCustomPurposesConsents() {
        return readString(defaultPreferences, IabTcfKey.IABTCF_PUBLISHER_CUSTOM_PURPOSES_CONSENTS_KEY.getKey());
    }

    public final void setPublisherCustomPurposesLegitimateInterests(String publisherCustomPurposesLegitimateInterests) {
        writeString(defaultPreferences, IabTcfKey.IABTCF_PUBLISHER_CUSTOM_PURPOSES_LEGITIMATE_INTERESTS_KEY.getKey(), publisherCustomPurposesLegitimateInterests);
    }

    public final String getPublisherCustomPurposesLegitimateInterests() {
        return readString(defaultPreferences, IabTcfKey.IABTCF_PUBLISHER_CUSTOM_PURPOSES_LEGITIMATE_INTERESTS_KEY.getKey());
    }

    public final void setPublisherRestriction(String publisherRestriction, int purposeId) {
        // Each purpose gets its own key, made of the shared prefix followed by the purpose id, so
        // purposeId 3 appends "3". removePublisherRestrictionKeys and loadPreferences find these
        // keys by that prefix.
        writeString(defaultPreferences, IabTcfKey.IABTCF_PUBLISHER_RESTRICTIONS_KEY.getKey() + purposeId, publisherRestriction);
    }

    public final void setPurposeConsents(String purposeConsents) {
        writeString(defaultPreferences, IabTcfKey.IABTCF_PURPOSE_CONSENTS_KEY.getKey(), purposeConsents);
    }

    public final String getPurposeConsents() {
        return readString(defaultPreferences, IabTcfKey.IABTCF_PURPOSE_CONSENTS_KEY.getKey());
    }

    public final void setPurposeLegitimateInterests(String purposeLegitimateInterests) {
        writeString(defaultPreferences, IabTcfKey.IABTCF_PURPOSE_LEGITIMATE_INTERESTS_KEY.getKey(), purposeLegitimateInterests);
    }

    public final String getPurposeLegitimateInterests() {
        return readString(defaultPreferences, IabTcfKey.IABTCF_PURPOSE_LEGITIMATE_INTERESTS_KEY.getKey());
    }

    public final void setVendorConsents(String vendorConsents) {
        writeString(defaultPreferences, IabTcfKey.IABTCF_VENDOR_CONSENTS_KEY.getKey(), vendorConsents);
    }

    public final String getVendorConsents() {
        return readString(defaultPreferences, IabTcfKey.IABTCF_VENDOR_CONSENTS_KEY.getKey());
    }

    public final void setVendorLegitimateInterests(String vendorLegitimateInterests) {
        writeString(defaultPreferences, IabTcfKey.IABTCF_VENDOR_LEGITIMATE_INTERESTS_KEY.getKey(), vendorLegitimateInterests);
    }

    public final String getVendorLegitimateInterests() {
        return readString(defaultPreferences, IabTcfKey.IABTCF_VENDOR_LEGITIMATE_INTERESTS_KEY.getKey());
    }

    public final void setSpecialFeaturesOptIns(String specialFeaturesOptIns) {
        writeString(defaultPreferences, IabTcfKey.IABTCF_SPECIAL_FEATURES_OPT_INS_KEY.getKey(), specialFeaturesOptIns);
    }

    public final String getSpecialFeaturesOptIns() {
        return readString(defaultPreferences, IabTcfKey.IABTCF_SPECIAL_FEATURES_OPT_INS_KEY.getKey());
    }

    public final void setAddtlConsent(String addtlConsent) {
        writeString(defaultPreferences, IabTcfKey.IABTCF_ADDTLCONSENT_KEY.getKey(), addtlConsent);
    }

    public final String getIabAddtlConsent() {
        return readString(defaultPreferences, IabTcfKey.IABTCF_ADDTLCONSENT_KEY.getKey());
    }

    public final void setTcString(String tcString) {
        writeString(defaultPreferences, IabTcfKey.IABTCF_TC_STRING_KEY.getKey(), tcString);
    }

    public final String getTcString() {
        return readString(defaultPreferences, IabTcfKey.IABTCF_TC_STRING_KEY.getKey());
    }

    public final void setGdprApplies(int gdprApplies) {
        writeInt(defaultPreferences, IabTcfKey.IABTCF_GDPR_APPLIES_KEY.getKey(), gdprApplies);
    }

    public final Integer getGdprApplies() {
        int ret = readInt(defaultPreferences, IabTcfKey.IABTCF_GDPR_APPLIES_KEY.getKey());
        // Same -1-to-null mapping as getUseNonStandardStacks.
        return ret != -1 ? ret : null;
    }

    /**
     * Removes only keys that are both stored in the default file and listed in keysToDelete;
     * listed names that are not stored are ignored, and the secondary file is never touched.
     */
    public final void removeKeys(Set<String> keysToDelete) {
        Iterable storedKeys = defaultPreferences.getAll().keySet();
        Collection deleteKeys = new ArrayList();
        Iterator keyIterator = storedKeys.iterator();

        while (keyIterator.hasNext()) {
            Object element = keyIterator.next();
            String key = (String) element;
            if (keysToDelete.contains(key)) {
                deleteKeys.add(element);
            }
        }

        // Removal runs as a second pass, so the loop above only reads the key set and never writes
        // while iterating.
        Iterator deleteIterator = deleteKeys.iterator();
        while (deleteIterator.hasNext()) {
            String keyToDelete = (String) deleteIterator.next();
            removeKey(defaultPreferences, keyToDelete);
        }
    }


    /**
     * Removes every default-file key that starts with the publisher-restriction prefix, so all
     * keys written by setPublisherRestriction go, whatever their purpose id.
     */
    public final void removePublisherRestrictionKeys() {
        Iterable storedKeys = defaultPreferences.getAll().keySet();
        Collection filterKeys = new ArrayList();
        Iterator keyIterator = storedKeys.iterator();
        while (keyIterator.hasNext()) {
            Object element = keyIterator.next();
            if (((String) element).startsWith(IabTcfKey.IABTCF_PUBLISHER_RESTRICTIONS_KEY.getKey())) {
                filterKeys.add(element);
            }
        }

        Iterator restrictionIterator = filterKeys.iterator();
        while (restrictionIterator.hasNext()) {
            String pubRestrictionKey = (String) restrictionIterator.next();
            removeKey(defaultPreferences, pubRestrictionKey);
        }
    }

    public final void setDefaults(Integer cmpSdkId,
                                  Integer policyVersion,
                                  String publisherCC, int purposeOneTreatment) {
        // A null cmpSdkId becomes 3 and a null policyVersion becomes 2; setDefaults(null, null,
        // "DE", 0) writes 3, then version 1, policy 2, "DE" and 0.
        setCmpSdkId(cmpSdkId != null ? cmpSdkId : 3);
        setCmpSdkVersion();
        setPolicyVersion(policyVersion != null ? policyVersion : 2);
        // Written as given; a null publisherCC removes the key.
        setPublisherCc(publisherCC);
        setPurposeOneTreatment(purposeOneTreatment);
    }

    public final void saveDefaultsIfEmpty(Integer cmpSdkId,
                                          Integer policyVersion,
                                          String publisherCC, int purposeOneTreatment) {
        String tcString = getTcString();
        // Defaults are written only while no TC string is stored (null or empty), so once one
        // exists this call changes nothing.
        if (tcString == null || tcString.length() == 0) {
            setDefaults(cmpSdkId, policyVersion, publisherCC, purposeOneTreatment);
        }
    }

    // Snapshots the known keys of both preference files so flushPending() can write them back.
    public final void loadPreferences() {
        Map<String, ?> keys = defaultPreferences.getAll();
        Set<? extends Map.Entry<String, ?>> entries = keys.entrySet();

        for (Map.Entry<String, ?> sharedPrefKey : entries) {
            // A key is kept if it equals any IAB TCF key or starts with the publisher-restriction
            // prefix; a prefix match passes for every IAB key in this loop and is put again with
            // the same value, which only overwrites itself.
            for (IabTcfKey iabKey : LrConstants.Companion.getIabTcfKeys()) {
                if (!sharedPrefKey.getKey().equals(iabKey.getKey())
                        && !sharedPrefKey.getKey().startsWith(IabTcfKey.IABTCF_PUBLISHER_RESTRICTIONS_KEY.getKey())
                ) continue;

                // Reread through readValue, so the value enters the map as a String or an Integer,
                // the two types flushPending writes back.
                Object value = readValue(defaultPreferences, sharedPrefKey.getKey());
                pendingDefaultValues.put(sharedPrefKey.getKey(), value);
            }
        }

        // SelmeMex keys are matched exactly, with no prefix matching.
        for (Map.Entry<String, ?> sharedPrefKey : entries) {
            for (SelmeMexKey selmeMexKey : LrConstants.Companion.getSelmeMexKeys()) {
                if (!sharedPrefKey.getKey().equals(selmeMexKey.getKey())) continue;
                Object value = readValue(defaultPreferences, sharedPrefKey.getKey());
                pendingDefaultValues.put(sharedPrefKey.getKey(), value);
            }
        }

        // Without a secondary file its pending map stays empty, so flushPending writes nothing
        // there.
        if (secondaryPreferences != null) {
            Map<String, ?> secondaryValues = secondaryPreferences.getAll();
            Set<? extends Map.Entry<String, ?>> secondaryEntries = secondaryValues.entrySet();

            // Every key in the secondary file is taken, unfiltered, including the IV, the user id
            // and its type.
            for (Map.Entry<String, ?> sharedPrefKey : secondaryEntries) {
                Object value = readValue(secondaryPreferences, sharedPrefKey.getKey());
                pendingSecondaryValues.put(sharedPrefKey.getKey(), value);
            }
        }
    }

    public final void flushPending() {
        // Each value is written back with the type it was read as, so keys removed between load
        // and flush return with their snapshot values; values of other types are skipped.
        for (Map.Entry<String, Object> entry : pendingDefaultValues.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value instanceof String) {
                writeString(defaultPreferences, key, (String) value);
            }
            if (value instanceof Integer) {
                writeInt(defaultPreferences, key, (int) value);
            }
        }

        // Writes go through the null-checking helpers, so a missing secondary file is skipped here
        // too.
        for (Map.Entry<String, Object> entry : pendingSecondaryValues.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value instanceof String) {
                writeString(secondaryPreferences, key, (String) value);
            }
            if (value instanceof Integer) {
                writeInt(secondaryPreferences, key, (int) value);
            }
        }

        // The maps are replaced, so a second flush without a new load writes nothing.
        pendingDefaultValues = new HashMap<String, Object>();
        pendingSecondaryValues = new HashMap<String, Object>();
    }

    /**
     * Clears the IV, user id and type from the secondary file, skipping each removal when that
     * file is null; the default file is left as it is.
     */
    public final void removeUserData() {
        removeKey(secondaryPreferences, "LR_iv");
        removeKey(secondaryPreferences, SelmeMexKey.USER_ID.getKey());
        removeKey(secondaryPreferences, SelmeMexKey.USER_ID_TYPE.getKey());
    }

    public final synchronized Object getUserId() {
        // An absent value and a missing secondary file both become an empty string, so the checks
        // below need no null tests.
        String userId = secondaryPreferences != null ? readString(secondaryPreferences, SelmeMexKey.USER_ID.getKey()) : null;
        if (userId == null) {
            userId = "";
        }
        String userIdType = secondaryPreferences != null ? readString(secondaryPreferences, SelmeMexKey.USER_ID_TYPE.getKey()) : null;
        if (userIdType == null) {
            userIdType = "";
        }

        // With no stored user id the result is null, whatever the type.
        if (userId.length() == 0) {
            return null;
        }
        // Decodes with the same flags saveUserId used; the bytes are ciphertext on API 23+ and
        // plain UTF-8 below it.
        byte[] encryptedData = Base64.decode(userId, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
        String decryptedData = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyStoreCipher cipher = new KeyStoreCipher();
            // The IV saved beside the data must be read back for decryption.
            String dataIv = secondaryPreferences != null ? readString(secondaryPreferences, "LR_iv") : null;
            // Any exception while decoding the IV or decrypting is caught, leaving decryptedData
            // null.
            try {
                byte[] iv = Base64.decode(dataIv, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
                decryptedData = cipher.decrypt("com.selmemex.mobilesdk.alias", encryptedData, iv);
            } catch (Exception e) {
            }
        } else {
            decryptedData = new String(encryptedData, StandardCharsets.UTF_8);
        }

        // Example: data "42" with type "Long" returns Long 42, with type "Int" returns Integer 42,
        // and with any other type returns the String "42". A null decryptedData gives null in
        // every branch, and non-numeric data under a numeric type throws NumberFormatException.
        switch (userIdType) {
            case "Int": {
                return decryptedData != null ? Integer.parseInt(decryptedData) : null;
            }
            case "Long": {
                return decryptedData != null ? Long.parseLong(decryptedData) : null;
            }
            default: return decryptedData;
        }
    }
}
