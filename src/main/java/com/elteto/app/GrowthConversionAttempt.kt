/*
 * Carries one conversion attempt with its surface, idempotency key and a traffic state version
 * that can be null.
 */
package com.elteto.app

data class GrowthConversionAttempt(
    val trafficStateVersion: Long?,
    val surface: String,
    val idempotencyKey: String,
)
