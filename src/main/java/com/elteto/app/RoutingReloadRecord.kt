/*
 * Holds one reload's success flag, optional reason and time in milliseconds.
 */
package com.elteto.app

data class RoutingReloadRecord(
    val ok: Boolean,
    val reason: String?,
    val atMillis: Long,
)
