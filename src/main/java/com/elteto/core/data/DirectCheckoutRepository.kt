/*
 * Splits checkout into two steps: newPurchase builds a DirectCheckoutAttempt without suspending,
 * and createCheckoutSession then takes that attempt, so a Retryable result can hand the same
 * attempt back.
 */
package com.elteto.core.data

import com.elteto.core.model.DirectCheckoutPlan
import com.elteto.core.model.DirectCheckoutVariant

interface DirectCheckoutRepository {
    suspend fun getPlans(): List<DirectCheckoutPlan>
    fun newPurchase(planId: String, variant: DirectCheckoutVariant): DirectCheckoutAttempt
    suspend fun createCheckoutSession(attempt: DirectCheckoutAttempt): DirectCheckoutResult
    suspend fun createPortalSession(): DirectPortalResult
}
