/*
 * Retrofit declarations for listing plans and opening Stripe checkout and billing-portal sessions
 * under the client/ paths. Each method carries an EndpointContract naming its unauthorized policy,
 * and both POST calls share DirectCheckoutSessionResponseDto as their reply type.
 */
package com.elteto.core.network

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface DirectPaymentApiService {
    @EndpointContract(unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR)
    @GET("client/plans")
    suspend fun getPlans(): DirectPlanListResponseDto

    @EndpointContract(
        replayPolicy = EndpointReplayPolicy.NEVER,
        unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT,
    )
    /**
     * The caller supplies the Idempotency-Key, so retries of one purchase attempt can send the
     * same key.
     */
    @POST("client/purchase/stripe/direct-session")
    suspend fun createDirectCheckoutSession(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body body: DirectCheckoutSessionRequestDto,
    ): DirectCheckoutSessionResponseDto

    @EndpointContract(
        replayPolicy = EndpointReplayPolicy.NEVER,
        unauthorizedPolicy = EndpointUnauthorizedPolicy.GUEST_REPAIR_OR_LOGOUT,
    )
    /**
     * The body defaults to a no-argument StripePortalSessionRequestDto, so callers may omit it.
     */
    @POST("client/purchase/stripe/portal-session")
    suspend fun createStripePortalSession(
        @Body body: StripePortalSessionRequestDto = StripePortalSessionRequestDto(),
    ): DirectCheckoutSessionResponseDto
}
