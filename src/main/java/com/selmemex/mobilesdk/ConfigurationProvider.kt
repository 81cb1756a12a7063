/*
 * Fetches the SDK configuration from the server on the IO dispatcher and keeps the result in the
 * configuration property. A 200 response replaces the stored configuration and, when its version
 * differs from the stored one, sets the configuration-updated flag in preferences. A 403, a 404,
 * any other status or a thrown exception falls back to the last stored configuration or, if there
 * is none, the fallback from the SDK config, and stores that fallback. fetchConfiguration returns
 * false only for 403 and 404.
 */
package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.network.ApiClient
import com.selmemex.mobilesdk.storage.ConfigurationStorage
import com.selmemex.mobilesdk.storage.ConsentPreferences
import com.selmemex.mobilesdk.util.LrConstants.HttpStatus
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logInfo
import com.selmemex.mobilesdk.util.logWarning
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import retrofit2.Response

internal class ConfigurationProvider(
    private val retrofitClient: ApiClient,
    private val preferences: ConsentPreferences?,
    private val configurationStore: ConfigurationStorage?,
    private val sdkConfig: LRPrivacyManagerConfig
) {

    /**
     * Null until a fetch finishes, then set by either the success path or the fallback path.
     */
    var configuration: Configuration? = null

    suspend fun fetchConfiguration() : Boolean {
        logInfo(this, "Fetching configuration list...")
        return GlobalScope.async(Dispatchers.IO) {
            return@async try {
                val configurationResponse: Response<Configuration> = retrofitClient.getConfigurationService().fetchConfiguration()
                logDebug(this, "Got configuration: $configurationResponse")

                // For example, a 500 status goes to the else branch, which installs the fallback
                // and returns true.
                when (configurationResponse.code()) {
                    HttpStatus.FORBIDDEN.code -> responseForbidden()
                    HttpStatus.NOT_FOUND.code -> responseNotFound()
                    HttpStatus.OK.code -> responseOk(configurationResponse)
                    else -> handleFetchingFailure()
                }
            } catch (e: Exception) {
                // Exceptions thrown inside the status handlers are also caught here, so they end
                // in the fallback path.
                logWarning(this, "Fetching configuration error. $e")
                return@async handleFetchingFailure()
            }
        }.await()
    }

    internal suspend fun responseOk(configurationResponse: Response<Configuration>): Boolean {

        val storedConfiguration: Configuration? = configurationStore?.loadConfiguration()

        // Set the flag for configuration update if new version is different than the stored one
        if (storedConfiguration != null) {
            // If the response body is null, its version is null, so any stored non-null version
            // counts as changed.
            if (storedConfiguration.configurationVersion != configurationResponse.body()?.configurationVersion) {
                preferences?.setConfigurationUpdated(true)
            }
        }

        configuration = configurationResponse.body()
        Configuration.setDefaultValues(configuration!!)
        configurationStore?.storeConfiguration(configuration)
        return true
    }

    internal suspend fun responseNotFound(): Boolean {
        logWarning(this, "Response code 404: Configuration not found, checking appID expiration time.")
        handleInvalidConfiguration()
        return false
    }

    internal suspend fun responseForbidden(): Boolean {
        logWarning(this, "Response code 403: Configuration authorization error, checking appId expiration time.")
        handleInvalidConfiguration()
        return false
    }

    internal suspend fun handleFetchingFailure(): Boolean {
        handleInvalidConfiguration()
        // Unlike 403 and 404, this returns true, so fetchConfiguration reports success for other
        // statuses and exceptions while the fallback is in use.
        return true
    }

    internal suspend fun handleInvalidConfiguration() : Configuration?{
        logDebug(this, "Fetching configuration failed with error response, trying with fallback configuration if application is started for the first time, otherwise use last good configuration")
        // The stored configuration wins, and the SDK fallback is used only when nothing is stored
        // or there is no store; saving it means the next failure loads it again.
        val fallbackConfiguration: Configuration? = configurationStore?.loadConfiguration() ?: sdkConfig.fallbackConfiguration
        configuration = fallbackConfiguration
        configurationStore?.storeConfiguration(fallbackConfiguration)

        return fallbackConfiguration
    }

}
