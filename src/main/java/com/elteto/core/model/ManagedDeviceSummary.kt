/*
 * Pairs a device list with count and limit fields that are stored separately, defaulting to empty
 * and zero.
 */
package com.elteto.core.model

data class ManagedDeviceSummary(
    val devices: List<ManagedDevice> = emptyList(),
    val deviceCount: Int = 0,
    val deviceLimit: Int = 0,
)
