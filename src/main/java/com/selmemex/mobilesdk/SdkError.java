package com.selmemex.mobilesdk;

import kotlin.jvm.internal.Intrinsics;

/**
 * Two errors are equal exactly when their messages are equal, and hashCode follows the message to
 * match.
 */
public final class SdkError {
    public SdkError(String str) {
        Intrinsics.checkNotNullParameter(str, "message");
        this.message = str;
    }

    private final String message;

    public boolean equals(Object obj) {
        return this == obj || ((obj instanceof SdkError) && Intrinsics.areEqual(this.message, ((SdkError) obj).message));
    }

    public int hashCode() {
        String str = this.message;
        if (str != null) {
            return str.hashCode();
        }
        return 0;
    }

    public String toString() {
        return "Error(message=" + this.message + ")";
    }
}
