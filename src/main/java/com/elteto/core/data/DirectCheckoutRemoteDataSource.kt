/*
 * Declares the suspending calls for direct checkout: fetching plans, opening a checkout session
 * for a plan and variant under an idempotency key, and opening a portal session.
 */
package com.elteto.core.data

import com.elteto.core.model.DirectCheckoutPlan
import com.elteto.core.model.DirectCheckoutSession
import com.elteto.core.model.DirectCheckoutVariant

interface DirectCheckoutRemoteDataSource {
    suspend fun getPlans(): List<DirectCheckoutPlan>

    suspend fun createCheckoutSession(
        planId: String,
        variant: DirectCheckoutVariant,
        idempotencyKey: String
    ): DirectCheckoutSession

    suspend fun createPortalSession(): DirectCheckoutSession
}
