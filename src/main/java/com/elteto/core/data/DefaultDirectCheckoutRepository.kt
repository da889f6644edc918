/*
 * Wraps a remote data source for direct checkout: it lists plans, builds purchase attempts that
 * each carry their own idempotency key, and opens checkout and portal sessions. Callers build an
 * attempt with newPurchase, then pass it to createCheckoutSession, which forwards the attempt's
 * plan, variant and key to the remote call. An optional channel guard can turn either session call
 * into a hide result before any network call. Errors that reject the purchase channel also become
 * hide results, and other errors go to the failure mappers.
 */
package com.elteto.core.data

import com.elteto.core.model.DirectCheckoutPlan
import com.elteto.core.model.DirectCheckoutVariant
import com.elteto.core.network.DirectPaymentApiService
import com.elteto.core.network.toBackendApiException
import java.util.UUID
import java.util.concurrent.CancellationException

class DefaultDirectCheckoutRepository(
    private val remoteDataSource: DirectCheckoutRemoteDataSource,
    private val idempotencyKeyFactory: () -> String = { UUID.randomUUID().toString() },
    private val purchaseChannelGuard: PurchaseChannelGuard? = null
) : DirectCheckoutRepository {

    // Secondary constructor wraps the API service in ApiDirectCheckoutRemoteDataSource and passes
    // on the same key factory and guard defaults.
    constructor(
        apiService: DirectPaymentApiService,
        idempotencyKeyFactory: () -> String = { UUID.randomUUID().toString() },
        purchaseChannelGuard: PurchaseChannelGuard? = null
    ) : this(
        remoteDataSource = ApiDirectCheckoutRemoteDataSource(apiService),
        idempotencyKeyFactory = idempotencyKeyFactory,
        purchaseChannelGuard = purchaseChannelGuard
    )

    override suspend fun getPlans(): List<DirectCheckoutPlan> = remoteDataSource.getPlans()

    override fun newPurchase(planId: String, variant: DirectCheckoutVariant): DirectCheckoutAttempt {
        // Trims the plan id, so " pro " becomes "pro", while an all-space id fails the require
        // below with IllegalArgumentException.
        val normalizedPlanId = planId.trim()
        require(normalizedPlanId.isNotEmpty()) { "planId must not be blank" }
        // The factory runs once per attempt, and the trimmed key must be 1 to 255 characters, so a
        // 36-character UUID string passes. Passing the same attempt again resends the same key.
        val idempotencyKey = idempotencyKeyFactory().trim()
        require(idempotencyKey.isNotEmpty() && idempotencyKey.length <= 255) {
            "Idempotency-Key must contain 1 to 255 characters"
        }
        return DirectCheckoutAttempt(
            planId = normalizedPlanId,
            variant = variant,
            idempotencyKey = idempotencyKey
        )
    }

    override suspend fun createCheckoutSession(
        attempt: DirectCheckoutAttempt
    ): DirectCheckoutResult {
        // A blocked surface returns HideCheckout without calling the remote source.
        if (purchaseChannelGuard?.isBlocked(DirectPurchaseSurfaces.STRIPE_CHECKOUT) == true) {
            return DirectCheckoutResult.HideCheckout
        }
        return try {
            val session = remoteDataSource.createCheckoutSession(
                planId = attempt.planId,
                variant = attempt.variant,
                idempotencyKey = attempt.idempotencyKey
            )
            // A returned session whose isPendingWebhook is false is reported as InvalidSession,
            // not as ready.
            if (session.isPendingWebhook) {
                DirectCheckoutResult.SessionReady(session)
            } else {
                DirectCheckoutResult.InvalidSession
            }
        } catch (cancelled: CancellationException) {
            // Rethrows cancellation so coroutine cancellation is not mapped to a failure result.
            // This catch must stay ahead of the Throwable catch.
            throw cancelled
        } catch (throwable: Throwable) {
            val apiException = throwable.toBackendApiException()
            // The guard records the rejection first. With a guard present, it sees each failure,
            // and either its true result or the exception's own channel check hides checkout.
            if (purchaseChannelGuard?.recordIfChannelRejected(
                    DirectPurchaseSurfaces.STRIPE_CHECKOUT,
                    apiException
                ) == true ||
                apiException.isPurchaseChannelNotAllowed()
            ) {
                DirectCheckoutResult.HideCheckout
            } else {
                mapCheckoutFailure(apiException, attempt)
            }
        }
    }

    // Follows the checkout flow for the STRIPE_PORTAL surface, using isUsable instead of a webhook
    // check and needing no attempt or key.
    override suspend fun createPortalSession(): DirectPortalResult {
        if (purchaseChannelGuard?.isBlocked(DirectPurchaseSurfaces.STRIPE_PORTAL) == true) {
            return DirectPortalResult.HidePortal
        }
        return try {
            val session = remoteDataSource.createPortalSession()
            if (session.isUsable) {
                DirectPortalResult.SessionReady(session)
            } else {
                DirectPortalResult.InvalidSession
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (throwable: Throwable) {
            val apiException = throwable.toBackendApiException()
            if (purchaseChannelGuard?.recordIfChannelRejected(
                    DirectPurchaseSurfaces.STRIPE_PORTAL,
                    apiException
                ) == true ||
                apiException.isPurchaseChannelNotAllowed()
            ) {
                DirectPortalResult.HidePortal
            } else {
                mapPortalFailure(apiException)
            }
        }
    }

}
