/*
 * Exposes the latest growth status as a nullable StateFlow, alongside suspend operations that
 * mirror GrowthRemoteDataSource. Preference updates take the caller's current version. Connection
 * verification takes a whole GrowthConnectionChallenge and reports only a Boolean. clear is the
 * one non-suspending operation.
 */
package com.elteto.core.data

import com.elteto.core.model.CommunicationPreferences
import com.elteto.core.model.CommunicationPreferencesChange
import com.elteto.core.model.GrowthConnectionChallenge
import com.elteto.core.model.GrowthMutationResult
import com.elteto.core.model.GrowthStatus
import kotlinx.coroutines.flow.StateFlow

interface GrowthRepository {
    /**
     * Nullable, so collectors must handle having no status.
     */
    val status: StateFlow<GrowthStatus?>

    suspend fun refreshStatus(): GrowthStatus
    suspend fun reportActivity(surface: String? = null)
    suspend fun getCommunicationPreferences(): CommunicationPreferences
    suspend fun updateCommunicationPreferences(
        currentVersion: Long?,
        change: CommunicationPreferencesChange,
    ): CommunicationPreferences

    /**
     * Defaults to a no-op, so implementations may leave funnel reporting out.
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
    suspend fun submitConnectionVerification(
        challenge: GrowthConnectionChallenge,
        deviceId: String,
        httpsSuccessCount: Int,
        verified: Boolean,
    ): Boolean
    fun clear()
}
