/*
 * Declares the suspend calls to a remote growth service: status and activity, communication
 * preferences read and update, and several mutations that each return a GrowthMutationResult.
 */
package com.elteto.core.data

import com.elteto.core.model.CommunicationPreferences
import com.elteto.core.model.CommunicationPreferencesChange
import com.elteto.core.model.GrowthMutationResult
import com.elteto.core.model.GrowthStatus

interface GrowthRemoteDataSource {
    suspend fun getStatus(): GrowthStatus
    suspend fun reportActivity(surface: String? = null)
    suspend fun getCommunicationPreferences(): CommunicationPreferences
    suspend fun updateCommunicationPreferences(
        preferenceVersion: Long?,
        change: CommunicationPreferencesChange,
    ): CommunicationPreferences

    /**
     * Defaults to doing nothing, so implementations need not override it.
     */
    suspend fun reportFunnelEvent(
        event: String,
        trigger: String,
        variant: String,
        result: String
    ) = Unit
    suspend fun claimReactivationOffer(offerId: String): GrowthMutationResult
    suspend fun createConversionAttempt(
        trafficStateVersion: Long?,
        surface: String,
        idempotencyKey: String,
    ): GrowthMutationResult
    /**
     * Unlike the repository method, this takes the challenge as separate token, connection and
     * node ids and returns a GrowthMutationResult rather than a Boolean.
     */
    suspend fun submitConnectionVerification(
        token: String,
        connectionId: String,
        nodeId: String,
        deviceId: String,
        httpsSuccessCount: Int,
        verified: Boolean,
    ): GrowthMutationResult
}
