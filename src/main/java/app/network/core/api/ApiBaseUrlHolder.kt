/*
 * Builds one Retrofit service per holder. Its two suspend calls fetch a subject by identifying
 * value and post subject data, and both return the raw Response, so callers see error statuses as
 * values rather than as exceptions.
 */
package app.network.core.api

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.selmemex.mobilesdk.network.BaseUrls
import com.selmemex.plsdkandroid.model.PLSubjectData
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The Preference Link data API's Retrofit service, built on the given base URL.
 */
class ApiBaseUrlHolder(baseUrl: String) {
    val service: SubjectDataService = Retrofit.Builder()
        .baseUrl(BaseUrls.rebase(baseUrl))
        .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(SubjectDataService::class.java)
}

/**
 * Without this, Kotlin declares the Map parameters with wildcard types, which Retrofit rejects
 * when it creates the service.
 */
@JvmSuppressWildcards
interface SubjectDataService {
    @GET("subjects/{identifyingValue}")
    suspend fun getSubjectData(@HeaderMap headers: Map<String, String>, @Path("identifyingValue") identifyingValue: String): Response<PLSubjectData>

    @POST("subjects")
    suspend fun saveSubjectData(@HeaderMap headers: Map<String, String>, @Body data: Map<String, JsonElement>): Response<PLSubjectData>
}
