package com.sollalia.leanplum;

import h.a0.o;
import h.a0.t;
import h.d_2;

import okhttp3.ResponseBody;

/** The leanplum API interface. */
public interface LeanplumApi {
    /**
     * The action is always one of ConsentAction's labels and is passed with the info.
     */
    @o("api?")
    d_2<ResponseBody> sendAction(
            @t("action") final String action, @h.a0.a final LeanplumInfo info);
}
