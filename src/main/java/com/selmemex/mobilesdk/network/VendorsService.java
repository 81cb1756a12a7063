/*
 * Fetches the vendor list from a fixed relative path, and disclosure data from an address chosen
 * by the caller.
 */
package com.selmemex.mobilesdk.network;

import com.selmemex.mobilesdk.model.DisclosureResponse;
import com.selmemex.mobilesdk.model.VendorList;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface VendorsService {

    // Suspend functions: the continuation receives the response
    @GET("vendor-list.json")
    Object fetchVendorList(Continuation<? super Response<VendorList>> callback);

    /**
     * With no path on GET, the endpoint string supplies the whole address; an absolute URL
     * bypasses the base URL.
     */
    @GET
    Object fetchDisclosures(@Url final String endpoint, Continuation<? super Response<DisclosureResponse>> callback);
}
