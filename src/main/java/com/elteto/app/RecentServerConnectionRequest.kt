/*
 * Bundles a server ID string with a SessionState as one immutable value.
 */
package com.elteto.app

import com.elteto.core.model.SessionState

/**
 * Being a data class, equality and hashing compare both fields.
 */
data class RecentServerConnectionRequest(
    val serverId: String,
    val principal: SessionState,
)
