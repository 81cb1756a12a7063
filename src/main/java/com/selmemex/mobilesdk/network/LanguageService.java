/*
 * Fetches purpose texts for one language: the language string fills the placeholder, so "en"
 * requests purposes-en.json, decoded into a VendorList.
 */
package com.selmemex.mobilesdk.network;

import com.selmemex.mobilesdk.model.VendorList;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface LanguageService {

    // Suspend function: the continuation receives the response
    @GET("purposes-{language}.json")
    Object fetchPurposes(@Path("language") final String language, Continuation<? super Response<VendorList>> callback);
}
