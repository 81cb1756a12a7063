/*
 * Error kinds for subject-data synchronization, each carrying a fixed message text.
 */
package com.selmemex.plsdkandroid.util

enum class PLError(val message: String) {
    TIMESTAMP_NOT_FOUND("Timestamp not found"),
    IDENTIFYING_FIELD_NOT_FOUND("Identifying field or value not found"),
    NO_DATA("No subject data timestamp on server"),
    UNKNOWN_SYNC_STATUS_ERROR("Unknown synchronization status"),
    BAD_REQUEST_ERROR("Bad request"),
    FORBIDDEN_ERROR("Forbidden"),
    NOT_FOUND_ERROR("Not found"),
    NO_INTERNET_ERROR("No internet connection"),
    GENERAL_ERROR("General error"),
    UNKNOWN_ERROR("Unknown error")
}
