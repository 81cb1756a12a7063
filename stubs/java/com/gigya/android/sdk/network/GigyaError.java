// Stand-in for the Gigya SDK's error (see Gigya.java).
package com.gigya.android.sdk.network;

public class GigyaError {
    private final int errorCode;
    private final String localizedMessage;

    public GigyaError(int errorCode, String localizedMessage) {
        this.errorCode = errorCode;
        this.localizedMessage = localizedMessage;
    }

    @Override
    public String toString() {
        return errorCode + " " + localizedMessage;
    }
}
