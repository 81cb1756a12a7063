/*
 * Top-level and extension forms that pass the receiver and message unchanged to LoggerKt.
 */
package com.selmemex.mobilesdk.util

// Kotlin forms of LoggerKt's logging: logX(receiver, message) and receiver.logX(message).

fun logDebug(receiver: Any, message: String?) = LoggerKt.logDebug(receiver, message)

fun logInfo(receiver: Any, message: String?) = LoggerKt.logInfo(receiver, message)

fun logWarning(receiver: Any, message: String?) = LoggerKt.logWarning(receiver, message)

fun logError(receiver: Any, message: String?) = LoggerKt.logError(receiver, message)

/**
 * Both forms compile to static methods taking (Object, String), so each extension needs its own
 * JVM name to avoid a signature clash.
 */
@JvmName("logDebugOf")
fun Any.logDebug(message: String?) = LoggerKt.logDebug(this, message)

@JvmName("logInfoOf")
fun Any.logInfo(message: String?) = LoggerKt.logInfo(this, message)

@JvmName("logWarningOf")
fun Any.logWarning(message: String?) = LoggerKt.logWarning(this, message)

@JvmName("logErrorOf")
fun Any.logError(message: String?) = LoggerKt.logError(this, message)
