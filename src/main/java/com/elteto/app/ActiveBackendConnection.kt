package com.elteto.app

import java.util.UUID

/**
 * Each new instance gets its own random disconnectEventId; copy() keeps it.
 */
internal data class ActiveBackendConnection(
    val nodeId: String,
    val connectionId: String?,
    val requestId: String? = null,
    val pendingSharedValidation: Boolean = false,
    val disconnectEventId: String = UUID.randomUUID().toString(),
    val acceptedAtEpochMillis: Long? = null,
)
