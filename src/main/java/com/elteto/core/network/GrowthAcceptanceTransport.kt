/*
 * Suspending transport contract for the exchange: create a handoff, fetch one by id, and activate
 * a binding, each returning a response DTO.
 */
package com.elteto.core.network

interface GrowthAcceptanceTransport {
    suspend fun createHandoff(
        request: GrowthAcceptanceHandoffRequestDto,
    ): GrowthAcceptanceHandoffResponseDto

    suspend fun getHandoff(
        handoffId: String,
    ): GrowthAcceptanceHandoffResponseDto

    suspend fun activateBinding(
        request: GrowthAcceptanceBindingRequestDto,
    ): GrowthAcceptanceBindingResponseDto
}
