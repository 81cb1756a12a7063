package com.selmemex.mobilesdk.network;

import com.selmemex.mobilesdk.model.Geolocation;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.GET;

public interface GeolocationService {

    // Suspend function: the continuation receives the response
    @GET("/")
    Object fetchGeolocation(Continuation<? super Response<Geolocation>> callback);
}
