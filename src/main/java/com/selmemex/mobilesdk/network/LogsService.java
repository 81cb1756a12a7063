/*
 * Posts log records as JSON bodies: daily-active-user entries and audit entries go to separate
 * record endpoints, and each reply is decoded into a LogResponse.
 */
package com.selmemex.mobilesdk.network;

import com.selmemex.mobilesdk.model.AuditLog;
import com.selmemex.mobilesdk.model.DauLog;
import com.selmemex.mobilesdk.model.LogResponse;

import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface LogsService {

    // Suspend functions: the continuation receives the response
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("tcf-mobile-daily-active-users-prod/records")
    Object postDauLog(@Body DauLog log, Continuation<? super Response<LogResponse>> callback);

    /**
     * Audit entries send the same JSON headers as the daily-active-user call; only the target
     * stream and body type differ.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("tcf-mobile-audit-logs-stream-prod/records")
    Object postAuditLog(@Body AuditLog log, Continuation<? super Response<LogResponse>> callback);
}
