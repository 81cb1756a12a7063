package com.sollalia.leanplum;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Reports a failed consent request: a network failure or an error response. */
public final class ConsentCallback implements Callback<ResponseBody> {
    private final Runnable onFailed;

    ConsentCallback(Runnable onFailed) {
        this.onFailed = onFailed;
    }

    /**
     * Nothing retries the request here or reverts isEnabled; the next setGDRP sends it again.
     */
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
        onFailed.run();
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (!response.isSuccessful()) onFailed.run();
    }
}
