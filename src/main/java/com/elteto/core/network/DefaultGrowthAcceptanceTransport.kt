/*
 * Implements GrowthAcceptanceTransport by passing each handoff and binding call straight to
 * EltetoApiService, with no mapping, retries or catching, so service exceptions reach the caller.
 */
package com.elteto.core.network

class DefaultGrowthAcceptanceTransport(
    private val apiService: EltetoApiService
) : GrowthAcceptanceTransport {
    override suspend fun createHandoff(
        request: GrowthAcceptanceHandoffRequestDto
    ): GrowthAcceptanceHandoffResponseDto {
        return apiService.createGrowthAcceptanceHandoff(request)
    }

    override suspend fun getHandoff(handoffId: String): GrowthAcceptanceHandoffResponseDto {
        return apiService.getGrowthAcceptanceHandoff(handoffId)
    }

    /**
     * Suspends until the service call finishes and returns its response DTO unchanged.
     */
    override suspend fun activateBinding(
        request: GrowthAcceptanceBindingRequestDto
    ): GrowthAcceptanceBindingResponseDto {
        return apiService.activateGrowthAcceptanceBinding(request)
    }
}
