/*
 * Loads the home screen header logo: the image at uiConfig.headerLogoUrl is downloaded on the IO
 * dispatcher and awaited, then set into the header image view, and any failure is logged as a
 * warning rather than thrown.
 */
package com.selmemex.mobilesdk.ui.activity

import android.graphics.Bitmap
import android.widget.ImageView
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.configuration.UiConfig
import com.selmemex.mobilesdk.util.logWarning
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal class LogoLoadCoroutine(
    private val uiConfig: UiConfig,
    private val activity: ParentHomeScreen
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The logo is downloaded on the IO dispatcher and shown once it is ready.
            val bitmap: Bitmap? = CoroutineScope(Dispatchers.Main).async(Dispatchers.IO) {
                // With no URL the bitmap is null, which clears the image view.
                uiConfig.headerLogoUrl?.let { activity.downloadBitmapOf(it) }
            }.await()

            activity.findViewById<ImageView>(R.id.pmHeaderLogoIv).setImageBitmap(bitmap)
        } catch (e: Exception) {
            // Download and view errors both end here, so the screen keeps working without a logo.
            scope.logWarning("Error occurred while loading logo image. ${e.localizedMessage}")
        }
    }
}
