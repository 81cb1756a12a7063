/*
 * Android view-styling helpers driven by SDK configuration, where colors arrive as strings and are
 * parsed with Color.parseColor. The safe-prefixed color setters and addSelector skip null or blank
 * input and log parse errors instead of throwing. isColorLight and addRippleEffect do not catch
 * errors. pressedColorStateList backs the pressed-state selector, and applyCustomFont acts only
 * when the ConsentHelper configuration enables custom fonts.
 */
@file:JvmName("ViewExtensionsKt")

package com.selmemex.mobilesdk.ui

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.text.HtmlCompat
import com.selmemex.mobilesdk.ConsentHelper
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.util.LrConstants
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logError
import com.selmemex.mobilesdk.util.logWarning
import java.io.FileNotFoundException

/**
 * Only the track changes with dark mode; both branches use the same green thumb drawable.
 */
internal fun SwitchCompat.safeSetSwitchColor(isDarkModeActive: Boolean, ctx: Context) {
    val drawables = if (isDarkModeActive) {
        Pair(
            R.drawable.lr_privacy_manager_switch_track_dark_green,
            R.drawable.lr_privacy_manager_switch_thumb_green
        )
    } else {
        Pair(
            R.drawable.lr_privacy_manager_switch_track_light_green,
            R.drawable.lr_privacy_manager_switch_thumb_green
        )
    }

    val (trackDrawable, thumbDrawable) = drawables

    // Android never assigns resource ID 0, so this check leaves the current drawables in place
    // when no resource was resolved.
    if (trackDrawable != 0 && thumbDrawable != 0) {
        this.trackDrawable = ContextCompat.getDrawable(ctx, trackDrawable)
        this.thumbDrawable = ContextCompat.getDrawable(ctx, thumbDrawable)
    }
}

/**
 * ColorStateList takes the first state set that matches, so pressed is listed first and the
 * negated entry covers every other state. The pressed color gets alpha 90 of 255 (about 35%); for
 * example, 0xFF336699 becomes 0x5A336699.
 */
internal fun pressedColorStateList(backgroundColor: Int): ColorStateList {
    return ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(-android.R.attr.state_pressed)
        ),
        intArrayOf(
            ColorUtils.setAlphaComponent(backgroundColor, 90),
            backgroundColor
        )
    )
}

/**
 * Passing this as root lets the inflater build layout params for this parent even when
 * attachToRoot is false (the default), and in that case the caller adds the view itself.
 */
internal fun ViewGroup.inflate(layoutResourceId: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutResourceId, this, attachToRoot)
}

/**
 * The string is inserted as is, so any HTML it already contains is also interpreted when
 * underLineText renders it.
 */
internal fun String.underLine(): String {
    return "<u>$this</u>"
}

/**
 * Color.parseColor throws IllegalArgumentException for an unknown format; that case is logged at
 * debug level, and other failures are logged as errors.
 */
internal fun GradientDrawable.safeSetShapeBackgroundColor(color: String?) {
    try {
        if (!color.isNullOrBlank()) {
            setColor(Color.parseColor(color))
        }
    } catch (e: IllegalArgumentException) {
        logDebug(this, "Shape color error: $e")
    } catch (e: Exception) {
        logError(this, "Error occurred during setting shape background color.")
    }
}

/**
 * INVISIBLE counts as not visible, so it switches to VISIBLE.
 */
internal fun View.switchVisibilityWithGone() {
    visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
}

internal fun View.addRippleEffect(rippleColor: String?) {
    // Mapping null to an empty string lets the single isNotEmpty check cover both null and empty
    // input.
    val color = rippleColor ?: ""
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && color.isNotEmpty()) {
        val ripple = (foreground as RippleDrawable)
        val colorStateList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_enabled)),
            intArrayOf(android.graphics.Color.parseColor(color))
        )
        // 60 of 255 is about 24% opacity.
        ripple.alpha = 60 // alpha range is 0-255
        ripple.setColor(colorStateList)
        foreground = ripple
    }
}

/**
 * elevation is in pixels, not dp. Passing false leaves any existing elevation unchanged.
 */
internal fun View.safeSetShadow(hasShadow: Boolean) {
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && hasShadow) {
        this.elevation = 8f
    }
}

/**
 * Only the night bits of uiMode are compared, so UI_MODE_NIGHT_UNDEFINED counts as not dark.
 */
internal fun isDarkModeEnabled(context: Context): Boolean {
    return (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
        Configuration.UI_MODE_NIGHT_YES
}

internal fun View.safeSetBackgroundColor(color: String?) {
    try {
        if (!color.isNullOrBlank()) {
            this.setBackgroundColor(Color.parseColor(color))
        }
    } catch (e: IllegalArgumentException) {
        logWarning(this, "Background color error: $e")
    } catch (e: Exception) {
        logWarning(this, "Error occurred during setting background color.")
    }
}

internal fun TextView.applyCustomFont(fontName: String?) {
    val useCustomProvidedFont = ConsentHelper.instance.configuration
        ?.uiConfig
        ?.globalUiConfig
        ?.androidCustomFont
        ?.useCustomProvidedFont
    // The flag must be exactly true; a null anywhere in the configuration chain counts as
    // disabled. fontName is a path inside the app's assets.
    if (useCustomProvidedFont == true && !fontName.isNullOrEmpty()) {
        try {
            typeface = Typeface.createFromAsset(context.assets, fontName)
        } catch (e: RuntimeException) {
            logWarning(this, e.toString())
        } catch (e: FileNotFoundException) {
            logWarning(this, "Falling back to default font. $e")
        } catch (e: Exception) {
            logWarning(this, "Error occurred during applying custom font. $e")
        }
    }
}

/**
 * Tells whether the perceived brightness of the given color is at least the midpoint.
 */
internal fun isColorLight(color: String?): Boolean {
    // Null or blank counts as not light; an unparseable color throws, because nothing here catches
    // it.
    if (color.isNullOrBlank()) {
        return false
    }
    val parsedColor = Color.parseColor(color)
    // Weighted sum with weights adding to 1000, using integer division. Pure red gives
    // 255*299/1000 = 76 (not light), and yellow gives (76245+149685)/1000 = 225 (light).
    val brightness = (Color.red(parsedColor) * 299 +
        Color.green(parsedColor) * 587 +
        Color.blue(parsedColor) * 114) / 1000
    return brightness >= 128
}

/**
 * A blank or unparseable string leaves the current text color unchanged.
 */
internal fun TextView.safeSetTextColor(color: String?) {
    try {
        if (!color.isNullOrBlank()) {
            this.setTextColor(Color.parseColor(color))
        }
    } catch (e: IllegalArgumentException) {
        logWarning(this, "Text color error: $e")
    } catch (e: Exception) {
        logWarning(this, "Error occurred during setting text color.")
    }
}

/**
 * The text keeps the parsed color normally and fades to alpha 90 while pressed.
 */
internal fun TextView.addSelector(color: String?) {
    try {
        if (!color.isNullOrBlank()) {
            val colorStateList = pressedColorStateList(Color.parseColor(color))
            setTextColor(colorStateList)
        }
    } catch (e: IllegalArgumentException) {
        logWarning(this, "Text color error: $e")
    } catch (e: Exception) {
        logWarning(this, "Error occurred during setting color.")
    }
}

/**
 * Sets the start and end icons looked up by their keys.
 */
internal fun TextView.setStartAndEndIcon(iconKeyStart: String?, iconKeyEnd: String?){
    // If either key is missing from the map, the function returns early and neither icon is set.
    val iconStart = LrConstants.getTopicStartIconResMap()[iconKeyStart] ?: return
    val iconEnd = LrConstants.getTopicStartIconResMap()[iconKeyEnd] ?: return
    this.setCompoundDrawablesWithIntrinsicBounds(iconStart, 0, iconEnd, 0)
}

/**
 * A value of 0 means no drawable on that side; top and bottom are always cleared.
 */
internal fun TextView.setStartAndEndIcon(iconStart: Int, iconEnd: Int){
    this.setCompoundDrawablesWithIntrinsicBounds(iconStart, 0, iconEnd, 0)
}

/**
 * A null argument leaves the existing text untouched.
 */
internal fun TextView.underLineText(underlinedText: String?) {
    if (underlinedText != null) {
        this.text = HtmlCompat.fromHtml(underlinedText.underLine(), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
