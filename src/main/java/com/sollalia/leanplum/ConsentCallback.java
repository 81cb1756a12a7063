package com.sollalia.leanplum;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Ignores the result of the consent request. */
public final class ConsentCallback implements Callback<ResponseBody> {
    ConsentCallback() {}

    /**
     * Both failure and response are dropped, so nothing retries the request or reverts isEnabled.
     */
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
    }
}
