/*
 * Reads a JSON asset bundled with the app and decodes it into a VendorList, ignoring keys the
 * model lacks.
 */
package com.selmemex.mobilesdk.storage

import android.content.Context
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.util.logError
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import java.io.IOException

internal class VendorListLoader(private val context: Context) {
    /**
     * Sizes the buffer from available() and fills it with one read; an IOException is logged and
     * becomes null.
     */
    private fun readAsset(fileName: String): String? = try {
        val inputStream = context.resources.assets.open(fileName)
        val buffer = ByteArray(inputStream.available())
        inputStream.read(buffer)
        inputStream.close()
        String(buffer, Charsets.UTF_8)
    } catch (exception: IOException) {
        logError("Load file from assets failed. $exception")
        null
    }

    fun loadVendorList(jsonFileName: String): VendorList? {
        // A missing or blank asset yields null, but a decode failure is not caught here and
        // reaches the caller.
        return readAsset(jsonFileName)?.takeIf { it.isNotBlank() }?.let {
            val json = Json(from = Json.Default, builderAction = {
                ignoreUnknownKeys = true
            })
            json.decodeFromString<VendorList>(it)
        }
    }
}
