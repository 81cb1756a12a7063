/*
 * Value object wrapping a non-null error message; two instances are equal exactly when their
 * messages are equal.
 */
package com.selmemex.mobilesdk;

import kotlin.jvm.internal.Intrinsics;

public final class SdkError {
    public SdkError(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
    }

    private final String message;

    public boolean equals(Object obj) {
        return this == obj || ((obj instanceof SdkError) && Intrinsics.areEqual(this.message, ((SdkError) obj).message));
    }

    /**
     * The hash comes from the message alone, consistent with equals comparing only messages.
     */
    public int hashCode() {
        String message = this.message;
        if (message != null) {
            return message.hashCode();
        }
        return 0;
    }

    public String toString() {
        return "Error(message=" + this.message + ")";
    }
}
