/*
 * Holds the payload sent as the consent request body, which Gson serializes under the names given
 * in the annotations. A second constructor takes the API version from a bit mask, and equality
 * compares all four fields.
 */
package com.sollalia.leanplum;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Objects;

public final class LeanplumInfo {
    @SerializedName("appId")
    private final String appId;
    @SerializedName("clientKey")
    private final String clientKey;
    @SerializedName("apiVersion")
    private final String apiVersion;
    @SerializedName("userId")
    private final String userId;

    public LeanplumInfo(String appID, String clientKey, String apiVersion, String userId) {
        this.appId = appID;
        this.clientKey = clientKey;
        this.apiVersion = apiVersion;
        this.userId = userId;
    }

    // Bit 4 of the mask selects the default API version.
    public LeanplumInfo(
            String appID,
            String clientKey,
            String apiVersion,
            String userId,
            int defaultArg,
            DefaultConstructorMarker defaultConstructorMarker) {
        // TRAPLeanplumManager passes null with mask 4, so 4 & 4 is nonzero and apiVersion becomes
        // "1.0.6"; with mask 0 the given value is kept.
        this(appID, clientKey, (defaultArg & 4) != 0 ? "1.0.6" : apiVersion, userId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LeanplumInfo)) return false;
        LeanplumInfo other = (LeanplumInfo) obj;
        // Objects.equals lets two null fields compare equal.
        if (!Objects.equals(appId, other.appId)) return false;
        if (!Objects.equals(clientKey, other.clientKey)) return false;
        if (!Objects.equals(apiVersion, other.apiVersion)) return false;
        if (!Objects.equals(userId, other.userId)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the four field hashes with multiplier 31 in declaration order, over the same
        // fields that equals compares.
        int result = appId.hashCode();
        result = result * 31 + clientKey.hashCode();
        result = result * 31 + apiVersion.hashCode();
        result = result * 31 + userId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "LeanplumInfo(appID=" + appId + ", clientKey=" + clientKey + ", apiVersion=" + apiVersion + ", userId=" + userId + ")";
    }
}
