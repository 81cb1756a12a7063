/*
 * Builds one HTTP stack and hands out typed service proxies for configuration, vendors, languages,
 * logs and geolocation. The constructor sets connect, read and write timeouts on one OkHttp client
 * and wraps it in one Retrofit instance. That instance decodes JSON with kotlinx serialization,
 * using a Json that ignores unknown keys. Each service interface is then created from it, so every
 * service shares the same base URL, timeouts and converter. Getters only return these proxies,
 * which are fixed once the constructor finishes.
 */
package com.selmemex.mobilesdk.network;

import com.jakewharton.retrofit2.converter.kotlinx.serialization.KotlinSerializationConverterFactory;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonBuilder;
import kotlinx.serialization.json.JsonKt;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApiClient {

    private final VendorsService vendorsService;
    private final LogsService logsService;
    private final ConfigurationService configurationService;
    private final GeolocationService geolocationService;
    private final LanguageService languageService;

    public ApiClient(String baseUrl, Long timeout) {
        MediaType contentType = MediaType.get("application/json");

        // Timeouts are in seconds, 10 when none is given
        OkHttpClient httpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(timeout != null ? timeout : 10, TimeUnit.SECONDS)
                .readTimeout(timeout != null ? timeout : 10, TimeUnit.SECONDS)
                .writeTimeout(timeout != null ? timeout : 10, TimeUnit.SECONDS)
                .build();

        // The converter uses the JsonConfigurer-built Json for both response and request bodies,
        // and the given content type for bodies it writes.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(KotlinSerializationConverterFactory.create(JsonKt.Json(Json.Default, JsonConfigurer.INSTANCE), contentType))
                .baseUrl(BaseUrls.rebase(baseUrl))
                .client(httpClient)
                .build();

        // All five proxies come from the same Retrofit instance, so a change to the builder above
        // affects every service.
        this.vendorsService = retrofit.create(VendorsService.class);

        this.logsService = retrofit.create(LogsService.class);

        this.configurationService = retrofit.create(ConfigurationService.class);

        this.geolocationService = retrofit.create(GeolocationService.class);

        this.languageService = retrofit.create(LanguageService.class);
    }

    // Default-argument form: bit 2 of mask means the timeout was omitted
    public ApiClient(String baseUrl, Long timeout, int mask, DefaultConstructorMarker marker) {
        // Mask 2 drops any passed timeout, giving 10 seconds per phase; mask 0 keeps the timeout,
        // for example 30 seconds.
        this(baseUrl, (mask & 2) != 0 ? null : timeout);
    }

    // Builder block applied to the Json instance used by the converter
    static final class JsonConfigurer extends Lambda implements Function1 {
        /**
         * A single stateless instance is shared, since the configuration step is identical for
         * every client.
         */
        public static final JsonConfigurer INSTANCE = new JsonConfigurer();

        public final void configureJson(JsonBuilder receiver) {
            // Server fields missing from the model classes are skipped instead of making decoding
            // fail.
            receiver.setIgnoreUnknownKeys(true);
        }

        /**
         * Json's builder function calls this with its JsonBuilder; the cast assumes that argument
         * type.
         */
        @Override
        public Object invoke(Object input) {
            configureJson((JsonBuilder) input);
            return Unit.INSTANCE;
        }

        JsonConfigurer() {
            // Arity 1 matches the single builder argument this function takes.
            super(1);
        }
    }

    public final ConfigurationService getConfigurationService() {
        return configurationService;
    }

    public final GeolocationService getGeolocationService() {
        return geolocationService;
    }

    public final LanguageService getLanguageService() {
        return languageService;
    }

    public final LogsService getLogsService() {
        return logsService;
    }

    public final VendorsService getVendorsService() {
        return vendorsService;
    }
}
