/*
 * Describes one device; only id, name and platform must be given, the rest default to null or
 * false.
 */
package com.elteto.core.model

data class ManagedDevice(
    val id: String,
    val name: String,
    val platform: String,
    val deviceModel: String? = null,
    val osVersion: String? = null,
    val lastSeen: String? = null,
    val isCurrent: Boolean = false,
    val status: String? = null,
)
