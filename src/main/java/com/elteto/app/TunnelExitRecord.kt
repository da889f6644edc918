package com.elteto.app

/** A `:vpn` process death record normalized from [android.app.ApplicationExitInfo]. */
data class TunnelExitRecord(
    val pid: Int,
    val timestampMillis: Long,
    val reason: Int,
    val importance: Int,
)
