/*
 * Returns a new random UUID in its standard hyphenated string form on each call through the shared
 * INSTANCE.
 */
package com.selmemex.mobilesdk.util;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class UuidGenerator {
    public static final UuidGenerator INSTANCE;

    public final String generate() {
        String uuid = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(uuid, "UUID.randomUUID().toString()");
        return uuid;
    }

    private UuidGenerator() {
    }

    static {
        INSTANCE = new UuidGenerator();
    }
}
