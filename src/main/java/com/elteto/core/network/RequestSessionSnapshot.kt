/*
 * Immutable session state returned by RequestSessionSnapshotProvider; token and authorityId
 * default to null.
 */
package com.elteto.core.network

data class RequestSessionSnapshot(
    val type: RequestSessionType,
    val token: String? = null,
    val authGeneration: Long = 0L,
    val authorityId: String? = null,
)
