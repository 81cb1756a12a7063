package com.sollalia.leanplum;

import h.d_2;
import h.f_2;
import h.t;

import okhttp3.ResponseBody;

/** Ignores the result of the consent request. */
public final class ConsentCallback implements f_2<ResponseBody> {
    ConsentCallback() {}

    /**
     * Both failure and response are dropped, so nothing retries the request or reverts isEnabled.
     */
    @Override
    public void a(d_2<ResponseBody> call, Throwable throwable) {
    }

    @Override
    public void b(d_2<ResponseBody> call, t<ResponseBody> response) {
    }
}
