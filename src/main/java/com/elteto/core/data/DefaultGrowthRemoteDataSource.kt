package com.elteto.core.data

import com.elteto.core.model.CommunicationPreferences
import com.elteto.core.model.CommunicationPreferencesChange
import com.elteto.core.model.GrowthMutationResult
import com.elteto.core.model.GrowthStatus
import com.elteto.core.network.ClientActivityRequestDto
import com.elteto.core.network.ClientAnalyticsInstallId
import com.elteto.core.network.CommunicationPreferencesUpdateRequestDto
import com.elteto.core.network.GrowthConnectionVerificationRequestDto
import com.elteto.core.network.GrowthConversionAttemptRequestDto
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.toBackendApiException
import com.elteto.core.network.toDomain

class DefaultGrowthRemoteDataSource(
    private val apiService: EltetoApiService,
) : GrowthRemoteDataSource {
    override suspend fun getStatus(): GrowthStatus =
        apiCall { apiService.getGrowthStatus().toDomain() }

    override suspend fun createConversionAttempt(
        trafficStateVersion: Long?,
        surface: String,
        idempotencyKey: String,
    ): GrowthMutationResult =
        apiCall {
            // The caller-supplied idempotency key goes into the request body unchanged; this class
            // neither creates nor stores one.
            apiService.createGrowthConversionAttempt(
                GrowthConversionAttemptRequestDto(trafficStateVersion, surface, idempotencyKey),
            ).toDomain()
        }

    override suspend fun submitConnectionVerification(
        token: String,
        connectionId: String,
        nodeId: String,
        deviceId: String,
        httpsSuccessCount: Int,
        verified: Boolean,
    ): GrowthMutationResult =
        apiCall {
            // Arguments are passed by position, so reordering the DTO's parameters would silently
            // swap the same-typed token, connectionId, nodeId and deviceId strings.
            apiService.submitGrowthConnectionVerification(
                GrowthConnectionVerificationRequestDto(
                    token,
                    connectionId,
                    nodeId,
                    deviceId,
                    httpsSuccessCount,
                    verified,
                ),
            ).toDomain()
        }

    /**
     * The offer id is passed straight to the service with no request body.
     */
    override suspend fun claimReactivationOffer(offerId: String): GrowthMutationResult =
        apiCall { apiService.claimGrowthReactivationOffer(offerId).toDomain() }

    override suspend fun getCommunicationPreferences(): CommunicationPreferences =
        apiCall { apiService.getCommunicationPreferences().toDomain() }

    override suspend fun updateCommunicationPreferences(
        preferenceVersion: Long?,
        change: CommunicationPreferencesChange,
    ): CommunicationPreferences =
        apiCall {
            // The version and the three booleans are positional, so a reordered DTO would switch
            // channels without a compile error.
            apiService.updateCommunicationPreferences(
                CommunicationPreferencesUpdateRequestDto(
                    preferenceVersion,
                    change.locale,
                    change.inAppGrowthEnabled,
                    change.pushGrowthEnabled,
                    change.emailGrowthEnabled,
                ),
            ).toDomain()
        }

    override suspend fun reportActivity(surface: String?) {
        // Only the surface and the consent value are sent; the install id and the funnel fields
        // are left at the DTO's defaults.
        apiCall {
            apiService.reportClientActivity(
                ClientActivityRequestDto(
                    surface = surface,
                    analyticsConsent = ClientAnalyticsInstallId.activityAnalyticsConsent(),
                ),
            )
        }
    }

    override suspend fun reportFunnelEvent(
        event: String,
        trigger: String,
        variant: String,
        result: String,
    ) {
        apiCall {
            // This shares the client activity endpoint with reportActivity but adds the funnel
            // fields and the install id.
            apiService.reportClientActivity(
                ClientActivityRequestDto(
                    event = event,
                    trigger = trigger,
                    variant = variant,
                    result = result,
                    installId = ClientAnalyticsInstallId.activityInstallId(),
                    analyticsConsent = ClientAnalyticsInstallId.activityAnalyticsConsent(),
                ),
            )
        }
    }

    // Runs a backend call and rethrows any failure as a backend API exception.
    private suspend fun <T> apiCall(block: suspend () -> T): T {
        try {
            return block()
        } catch (error: Throwable) {
            // Every Throwable is converted, including errors raised while building the request or
            // mapping the response.
            throw error.toBackendApiException()
        }
    }
}
