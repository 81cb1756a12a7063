/*
 * Sends subject-data GET and save requests through the service held by the injected base-URL
 * holder and turns each outcome into a DataResult that carries either the response body or a
 * PLError. A successful response yields its body. An HTTP failure is logged with the text from
 * parseErrorMessage and converted by mapToPLError. Cancellation is rethrown, and any other
 * exception becomes UNKNOWN_ERROR. Saving first runs buildSaveData, which writes into the caller's
 * request map, so the request object is changed by the call.
 */
package app.network

import app.network.core.api.ApiBaseUrlHolder
import app.network.model.DataResult
import app.network.util.HttpStatusCode
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logError
import com.selmemex.plsdkandroid.model.PLGetSubjectDataRequest
import com.selmemex.plsdkandroid.model.PLSaveSubjectDataRequest
import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLError
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import retrofit2.Response

class SubjectDataNetworkManager(
    val retrofitClient: ApiBaseUrlHolder
) {
    /**
     * Maps the four listed HttpStatusCode values to their matching PLError; any other non-success
     * code, such as a server error, becomes GENERAL_ERROR.
     */
    fun mapToPLError(code: Int): PLError {
        return when (code) {
            HttpStatusCode.FORBIDDEN.code -> PLError.FORBIDDEN_ERROR
            HttpStatusCode.NOT_FOUND.code -> PLError.NOT_FOUND_ERROR
            HttpStatusCode.NO_INTERNET.code -> PLError.NO_INTERNET_ERROR
            HttpStatusCode.BAD_REQUEST.code -> PLError.BAD_REQUEST_ERROR
            else -> PLError.GENERAL_ERROR
        }
    }

    suspend fun getSubjectData(data: PLGetSubjectDataRequest): DataResult {
        return try {
            // A new ordered map is built for each call and holds the request's API key as the only
            // header.
            val headers = linkedMapOf("ApiKey" to data.apiKey)
            val response = retrofitClient.service.getSubjectData(headers, data.getIdentifyingValue())
            if (response.isSuccessful) {
                logDebug(this, "Got subjectData response for GET: $response")
                DataResult(response.body(), null)
            } else {
                logDebug(this, "Got subjectData response for GET: ${parseErrorMessage(response)}")
                DataResult(null, mapToPLError(response.code()))
            }
        } catch (e: CancellationException) {
            // This catch must come before the Exception catch: CancellationException is itself an
            // Exception, so otherwise coroutine cancellation would be swallowed as UNKNOWN_ERROR.
            throw e
        } catch (e: Exception) {
            // Any other exception while building, sending or reading the request becomes
            // UNKNOWN_ERROR instead of propagating; a cancellation propagates.
            return DataResult(null, PLError.UNKNOWN_ERROR)
        }
    }

    suspend fun saveSubjectData(data: PLSaveSubjectDataRequest): DataResult {
        return try {
            val headers = linkedMapOf("ApiKey" to data.apiKey)
            // Fills data.data in place. If the map cannot be cast to MutableMap or the timestamp
            // is not valid JSON, the exception lands in the catch below and the call returns
            // UNKNOWN_ERROR.
            val map = buildSaveData(data)
            val response = retrofitClient.service.saveSubjectData(headers, map)
            if (response.isSuccessful) {
                logDebug(this, "Got subjectData response for POST: $response")
                DataResult(response.body(), null)
            } else {
                // Calling buildSaveData again writes the same two keys into the same map before it
                // is logged.
                logDebug(this, "Got subjectData error for POST request: ${buildSaveData(data)}")
                logError(this, "Got subjectData error for POST: ${parseErrorMessage(response)}")
                DataResult(null, mapToPLError(response.code()))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return DataResult(null, PLError.UNKNOWN_ERROR)
        }
    }

    // Strips the JSON message wrapper from the error body's text
    fun parseErrorMessage(response: Response<PLSubjectData>): String {
        return try {
            val errorBody = response.errorBody()
            // With no error body, the safe call yields null and toString gives the text "null",
            // which passes through the replacements unchanged.
            val source = errorBody?.source().toString()
            source.replace("[text={\"message\":\"", "").replace("\"}]", "")
        } catch (e: Exception) {
            ""
        }
    }

    // Adds the identifying field and timestamp directly to the request's own data map
    fun buildSaveData(data: PLSaveSubjectDataRequest): Map<String, JsonElement> {
        val map = data.data as MutableMap<String, JsonElement>
        map["identifying_field"] = JsonPrimitive(data.identifyingField)
        // The timestamp's text is parsed as JSON, so a value such as 12345 is stored as a number
        // rather than a quoted string; text that is not valid JSON throws.
        map["timestamp"] = Json.parseToJsonElement(data.getTimeStamp().toString())
        return map
    }
}
