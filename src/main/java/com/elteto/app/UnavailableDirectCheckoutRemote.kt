/*
 * Implements the direct checkout data source with nothing available. getPlans returns an empty
 * list, and both session calls throw IllegalStateException, so callers must catch that failure.
 */
package com.elteto.app

import com.elteto.core.data.DirectCheckoutRemoteDataSource
import com.elteto.core.model.DirectCheckoutPlan
import com.elteto.core.model.DirectCheckoutSession
import com.elteto.core.model.DirectCheckoutVariant

/**
 * Fail-closed placeholder: offers no plans and refuses to create any checkout or portal session.
 */
internal object UnavailableDirectCheckoutRemote : DirectCheckoutRemoteDataSource {
    override suspend fun getPlans(): List<DirectCheckoutPlan> = emptyList()

    /**
     * The plan, variant and idempotency key are ignored; every call fails the same way.
     */
    override suspend fun createCheckoutSession(
        planId: String,
        variant: DirectCheckoutVariant,
        idempotencyKey: String,
    ): DirectCheckoutSession = throw IllegalStateException("direct checkout api unavailable")

    override suspend fun createPortalSession(): DirectCheckoutSession =
        throw IllegalStateException("direct checkout api unavailable")
}
