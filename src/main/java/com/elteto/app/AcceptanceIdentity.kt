/*
 * Holds the user and device ids built by acceptanceIdentity, with blank values stored as null.
 */
package com.elteto.app

data class AcceptanceIdentity(
    val userId: String?,
    val deviceId: String?,
)
