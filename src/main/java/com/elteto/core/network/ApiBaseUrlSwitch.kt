/*
 * Describes one base URL switch: source and target indexes, each possibly null, and its reason.
 */
package com.elteto.core.network

data class ApiBaseUrlSwitch(
    val fromIndex: Int?,
    val toIndex: Int?,
    val reason: String,
)
