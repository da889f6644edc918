/*
 * An exit record for the tunnel: pid, a timestamp in milliseconds, and a reason string.
 */
package com.elteto.app

data class TunnelExit(
    val pid: Int,
    val timestampMillis: Long,
    val reason: String
)
