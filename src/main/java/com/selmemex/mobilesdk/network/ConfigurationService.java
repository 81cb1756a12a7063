/*
 * Declares the call that fetches the configuration document, a relative path resolved against the
 * client's base URL and decoded into Configuration.
 */
package com.selmemex.mobilesdk.network;

import com.selmemex.mobilesdk.model.configuration.Configuration;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.GET;

public interface ConfigurationService {

    // Suspend function: the continuation receives the response
    @GET("gdpr-mobile-example.json")
    Object fetchConfiguration(Continuation<? super Response<Configuration>> callback);
}
