package com.elteto.core.vpn.runtime.singbox

/** A single observed sing-box connection plus its cumulative byte counters. */
data class MeteredConnection(
    val id: String,
    val outbound: String,
    val uplinkTotal: Long,
    val downlinkTotal: Long,
)
