/*
 * Record of one node connection; each instance gets a fresh random UUID as its disconnect event id
 * by default.
 */
package app.session2

import java.util.UUID

data class ActiveBackendConnection(
    val nodeId: String,
    val connectionId: String?,
    val requestId: String?,
    val pendingSharedValidation: Boolean = false,
    val disconnectEventId: String = UUID.randomUUID().toString(),
    val acceptedAtEpochMillis: Long? = null
)
