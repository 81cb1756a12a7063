/*
 * Pairs each __tcfapi command with the commandName string that names it in calls.
 */
package com.selmemex.mobilesdk.model

/**
 * The IAB TCF v2 __tcfapi commands.
 */
enum class TcfApiCommand(val commandName: String) {
    GET_TC_DATA("getTCData"),
    PING("ping"),
    ADD_EVENT_LISTENER("addEventListener"),
    REMOVE_EVENT_LISTENER("removeEventListener"),
}
