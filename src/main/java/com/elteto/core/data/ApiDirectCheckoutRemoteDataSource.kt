/*
 * Adapts the direct payment API service to the checkout data source interface, mapping network
 * responses into domain plans and sessions. Each method is one suspend call with no caching or
 * retry, so service and mapping exceptions reach the caller.
 */
package com.elteto.core.data

import com.elteto.core.model.DirectCheckoutPlan
import com.elteto.core.model.DirectCheckoutSession
import com.elteto.core.model.DirectCheckoutVariant
import com.elteto.core.network.DirectCheckoutSessionRequestDto
import com.elteto.core.network.DirectPaymentApiService
import com.elteto.core.network.StripePortalSessionRequestDto
import com.elteto.core.network.toDirectCheckoutPlans
import com.elteto.core.network.toDomain

class ApiDirectCheckoutRemoteDataSource(
    private val apiService: DirectPaymentApiService
) : DirectCheckoutRemoteDataSource {

    override suspend fun getPlans(): List<DirectCheckoutPlan> =
        apiService.getPlans().toDirectCheckoutPlans()

    /**
     * The idempotency key is passed beside the request body, not inside it, and the variant
     * travels as its wire value.
     */
    override suspend fun createCheckoutSession(
        planId: String,
        variant: DirectCheckoutVariant,
        idempotencyKey: String
    ): DirectCheckoutSession =
        apiService.createDirectCheckoutSession(
            idempotencyKey,
            DirectCheckoutSessionRequestDto(
                planId,
                variant.wireValue
            )
        ).toDomain()

    override suspend fun createPortalSession(): DirectCheckoutSession =
        apiService.createStripePortalSession(StripePortalSessionRequestDto()).toDomain()
}
