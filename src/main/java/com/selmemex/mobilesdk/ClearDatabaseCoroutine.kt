/*
 * Runs the database audit-log check; does nothing when no database exists.
 */
package com.selmemex.mobilesdk

internal  suspend fun clearDatabaseCoroutine() {
    PrivacyCore.database?.checkIfAuditLogsEmpty()
}
