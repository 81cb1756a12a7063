package com.selmemex.mobilesdk.model

/**
 * A row with a switch in the purposes and disclosure lists.
 */
data class SwitchCategory(
    val id: Int,
    val name: String?,
    val iconResource: Int,
    val isTurned: Boolean,
    val isLocked: Boolean,
    val type: Int,
    val showSwitch: Boolean = true,
    val isCustom: Boolean = false,
)
