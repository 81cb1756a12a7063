/*
 * Decides whether the consent UI should be shown, using state kept in ConsentPreferences.
 * shouldShowConsent first rules out users not subject to GDPR and forces display when no TC string
 * is stored. It then picks a base time, either the TC string's encoded timestamp or the last user
 * interaction when the UI is not suppressed, and hands it to isRedisplayDue. That method adds the
 * shortest applicable redisplay delay to the base time, may store the result as the next resurface
 * time, and compares it with the current time. recordDismissal clears the stored time so the next
 * check recomputes it.
 */
package com.selmemex.mobilesdk;

import com.selmemex.mobilesdk.clock.TimeProvider;
import com.selmemex.mobilesdk.tcstring.TcString;
import com.selmemex.mobilesdk.tcstring.core.TcStringDecoder;
import com.selmemex.mobilesdk.event.ConsentEvent;
import com.selmemex.mobilesdk.model.configuration.Configuration;
import com.selmemex.mobilesdk.model.configuration.Delay;
import com.selmemex.mobilesdk.storage.ConsentPreferences;
import com.selmemex.mobilesdk.tcstring.core.TcModel;
import com.selmemex.mobilesdk.util.Timestamp;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class ConsentPolicy {

    public static final ConsentPolicy.Companion Companion = new ConsentPolicy.Companion(null);

    public static final class Companion {

        private Companion() {
        }

        public final boolean shouldShowConsent(
            Configuration contextConfiguration,
            ConsentPreferences sharedPreferencesStorage
        ) {
            Intrinsics.checkNotNullParameter(sharedPreferencesStorage, "sharedPreferencesStorage");

            // Only an explicit 0 skips the UI; null or any other value goes on to the TC string
            // checks.
            Integer gdprApplies = sharedPreferencesStorage.getGdprApplies();
            if (gdprApplies != null && gdprApplies == 0) {
                PrivacyCore.INSTANCE.notifyEvent(ConsentEvent.NOT_SUBJECT_TO_GDPR);
                return false;
            }

            String tcString = sharedPreferencesStorage.getTcString();
            if (tcString == null) {
                tcString = "";
            }

            String storedTcString = sharedPreferencesStorage.getTcString();
            // No stored TC string means no consent has been recorded yet, so the UI is due.
            if (storedTcString == null || storedTcString.length() == 0) {
                return true;
            }

            TcString decodedTCString = new TcStringDecoder().decode(tcString);
            TcModel model;
            Timestamp timestamp;
            long decodedTimestamp;
            // If decoding fails or the model has no timestamp, the base time stays 0, which makes
            // isRedisplayDue return true.
            if (decodedTCString != null && (model = decodedTCString.getModel()) != null && (timestamp = model.getTimestamp()) != null) {
                decodedTimestamp = timestamp.getTimestamp();
            } else {
                decodedTimestamp = 0L;
            }

            //if ui should show
            if (Intrinsics.areEqual(contextConfiguration != null ? contextConfiguration.getSuppressUserInterface() : null, Boolean.FALSE)) {
                // Only an explicit FALSE for suppressUserInterface swaps in the last interaction
                // time set by recordDismissal; a null configuration or null flag keeps the decoded
                // time.
                decodedTimestamp = sharedPreferencesStorage.getLastUserInteractionTime();
            }

            if (contextConfiguration != null) {
                return ConsentPolicy.Companion.isRedisplayDue(contextConfiguration, sharedPreferencesStorage, decodedTimestamp);
            }
            // Without a configuration there are no delays to apply, so the UI is shown.
            return true;
        }

        public final void recordDismissal(ConsentPreferences sharedPreferencesStorage) {
            Intrinsics.checkNotNullParameter(sharedPreferencesStorage, "sharedPreferencesStorage");
            // Storing 0 marks the resurface time as unset, so the next isRedisplayDue call stores
            // a fresh value counted from this interaction.
            long now = TimeProvider.Companion.now().getTime();
            sharedPreferencesStorage.setLastUserInteractionTime(now);
            sharedPreferencesStorage.setNextResurfaceTime(0L);
        }

        private final boolean isRedisplayDue(
            Configuration contextConfiguration,
            ConsentPreferences sharedPreferencesStorage,
            long decodedTimestamp
        ) {

            //get resurface time if it exists
            long nextResurfaceTime = sharedPreferencesStorage.getNextResurfaceTime();

            //collect all editor delays
            List<Long> delays = new ArrayList<>();

            //default resurface time (390 days)
            long defaultResurfaceTime = 33696000000L;

            //check conditions
            if (sharedPreferencesStorage.isGvlUpdated()) {
                Delay redisplayAfter = contextConfiguration.getRedisplayAfter();
                Long vendorChange = redisplayAfter != null ? redisplayAfter.getVendorChange() : null;
                // A flag set in preferences requires the matching delay in redisplayAfter; if
                // either is missing, this check throws.
                Intrinsics.checkNotNull(vendorChange);
                // Configured delays are in seconds and are converted to milliseconds; for example,
                // accept = 86400 becomes 86,400,000.
                delays.add(vendorChange * 1000);
            }
            if (sharedPreferencesStorage.isConfigurationUpdated()) {
                Delay redisplayAfter = contextConfiguration.getRedisplayAfter();
                Long configChange = redisplayAfter != null ? redisplayAfter.getConfigChange() : null;
                Intrinsics.checkNotNull(configChange);
                delays.add(configChange * 1000);
            }
            if (sharedPreferencesStorage.isConsentAccept()) {
                Delay redisplayAfter = contextConfiguration.getRedisplayAfter();
                Long accept = redisplayAfter != null ? redisplayAfter.getAccept() : null;
                Intrinsics.checkNotNull(accept);
                delays.add(accept * 1000);
            }
            if (sharedPreferencesStorage.isConsentDeny()) {
                Delay redisplayAfter = contextConfiguration.getRedisplayAfter();
                Long reject = redisplayAfter != null ? redisplayAfter.getReject() : null;
                Intrinsics.checkNotNull(reject);
                delays.add(reject * 1000);
            }
            //the default resurface time is always added
            delays.add(defaultResurfaceTime);

            //delay used for consent redisplay: the shortest, so the default caps the others
            Long selectedDelay = CollectionsKt.minOrNull(delays);
            // The list always holds the default, so the minimum is never null; with accept at
            // 86,400,000 ms the minimum is that value rather than 33,696,000,000.
            long latestDelay = selectedDelay != null ? selectedDelay : 0L;

            //no valid data for resurface time
            if (decodedTimestamp == 0L || latestDelay == 0L) {
                // A configured delay of 0 also wins the minimum and means show now.
                return true;
            }

            //get current time
            long currentTime = TimeProvider.Companion.now().getTime();

            //if resurface time exists and is less than new delay (from editor)
            //use old resurface time as delay time (savedResurfaceTime < newResurfaceTime)
            //else (if old time > new delay | or if no previous resurface time)
            //process as normal (new delay = latest delay parsed from editor)

            if (nextResurfaceTime != 0L) {
                long newResurfaceTime = decodedTimestamp + latestDelay;
                // A stored time is only moved earlier: with base 1,000,000 and delay 86,400,000,
                // the new time 87,400,000 replaces a stored 100,000,000 but not a stored
                // 50,000,000, which is kept and compared against.
                if (newResurfaceTime < nextResurfaceTime) {
                    sharedPreferencesStorage.setNextResurfaceTime(newResurfaceTime);
                    return currentTime >= newResurfaceTime;
                } else {
                    return currentTime >= nextResurfaceTime;
                }

            } else {
                long newResurfaceTime = decodedTimestamp + latestDelay;
                // With no stored time yet, the computed one is saved for later calls.
                sharedPreferencesStorage.setNextResurfaceTime(newResurfaceTime);

                return currentTime >= newResurfaceTime;
            }
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
