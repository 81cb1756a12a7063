/*
 * Persists one Configuration as JSON in the app's private files and reads it back.
 * storeConfiguration serializes on a background IO coroutine and returns at once, while
 * loadConfiguration suspends until the read finishes. Both use the same file name, and every
 * failure is logged and turned into null rather than thrown.
 */
package com.selmemex.mobilesdk.storage

import android.content.Context
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.util.logError
import com.selmemex.mobilesdk.util.logInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader

internal class ConfigurationStorage(private val context: Context) {

    /**
     * A missing, unreadable or empty file, or JSON that does not decode, each yields null.
     */
    suspend fun loadConfiguration(): Configuration? {
        return GlobalScope.async(Dispatchers.IO) {
            return@async try {
                val openFileInput: FileInputStream = context.openFileInput(CONFIGURATION_FILE_NAME)
                val inputStreamReader: InputStreamReader = InputStreamReader(openFileInput)
                val bufferedReader = BufferedReader(inputStreamReader)
                val stringBuilder: StringBuilder = StringBuilder()
                // Only the first line is read, and the writer emits compact JSON with no line
                // breaks. An empty file makes readLine return null, which falls to the generic
                // catch.
                bufferedReader.use { reader -> reader.readLine().forEach { stringBuilder.append(it) } }
                val inputString = stringBuilder.toString()
                // Keys in the file that Configuration lacks are skipped instead of failing the
                // decode.
                val json = Json(from = Json.Default) {
                    ignoreUnknownKeys = true
                }
                json.decodeFromString<Configuration>(inputString)
            } catch (e: FileNotFoundException) {
                logInfo("Configuration file not found because SDK is started for the first time.")
                null
            } catch (e: IOException) {
                logError("Error reading stored configuration.")
                null
            } catch (e: Exception) {
                logError("Configuration reading failed.")
                null
            }
        }.await()
    }

    /**
     * Returns before the write completes, so a load started right after may still see the old
     * file. Passing null writes the JSON literal null, which a later load reports as null.
     */
    fun storeConfiguration(configuration: Configuration?) {
        val coroutineScope = CoroutineScope(Dispatchers.IO)
        coroutineScope.launch {
            try {
                val configurationString = Json.encodeToString(configuration)
                val outputStream: FileOutputStream =
                    context.openFileOutput(CONFIGURATION_FILE_NAME, Context.MODE_PRIVATE)
                outputStream.use { it.write(configurationString.toByteArray()) }
                logInfo("Configuration stored successfully.")
            } catch (e: Exception) {
                logError("Configuration saving failed.")
            }
        }
    }

    companion object {
        private const val CONFIGURATION_FILE_NAME = "gdpr-mobile-sdk.json"
    }
}
