/*
 * Contract that returns a fallback device id, creating one when absent.
 */
package com.elteto.core.auth

interface DeviceIdFallbackStore {
    fun getOrCreate(): String
}
