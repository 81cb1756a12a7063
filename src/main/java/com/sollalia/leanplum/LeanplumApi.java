/*
 * Describes one POST call that puts the action in the query string and sends the info as the
 * request body.
 */
package com.sollalia.leanplum;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The leanplum API interface. */
public interface LeanplumApi {
    @POST("api?")
    Call<ResponseBody> sendAction(
            @Query("action") final String action, @Body final LeanplumInfo info);
}
