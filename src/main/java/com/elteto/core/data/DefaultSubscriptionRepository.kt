/*
 * Keeps subscription, promo and store-identity state in AppPreferencesStore and exposes it as one
 * combined SubscriptionState flow. Profile syncs, entitlement updates and promo updates each pass
 * their access fields through resolvePromoAccessSnapshot before writing them with
 * setCachedSubscriptionAccess. Binding writes the backend user id first and stores the RevenueCat
 * app user id only after the bind call returns. Rewarded-ad status responses are passed to
 * trafficSyncRepository only when a session snapshot was captured before the request. Every public
 * method switches to dispatchers.io.
 */
package com.elteto.core.data

import com.elteto.core.common.AppDispatchers
import com.elteto.core.model.EntitlementSnapshot
import com.elteto.core.model.PremiumAccessSource
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.PromoActiveState
import com.elteto.core.model.RevenueCatBindResult
import com.elteto.core.model.RewardedAdEligibility
import com.elteto.core.model.RewardedAdStatus
import com.elteto.core.model.SubscriptionState
import com.elteto.core.model.resolvePromoAccessSnapshot
import com.elteto.core.network.RequestSessionSnapshotProvider
import com.elteto.core.network.RevenueCatBindRequest
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.parseRevenueCatBindResponse
import com.elteto.core.network.toAuthoritativeAccessSnapshot
import com.elteto.core.network.toDomain
import com.elteto.core.storage.AppPreferencesStore

import java.util.concurrent.CancellationException

import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first

import okhttp3.ResponseBody

/**
 * The optional collaborators change behaviour when null: a null purchaseChannelGuard never blocks
 * a bind, and a null trafficSyncRepository means rewarded-ad status never updates authoritative
 * access.
 */
class DefaultSubscriptionRepository(
    private val apiService: EltetoApiService,
    private val appPreferencesStore: AppPreferencesStore,
    private val dispatchers: AppDispatchers = AppDispatchers(),
    private val trafficSyncRepository: TrafficSyncRepository? = null,
    private val sessionSnapshotProvider: RequestSessionSnapshotProvider? = null,
    private val revenueCatBindingEnabled: Boolean = true,
    private val purchaseChannelGuard: PurchaseChannelGuard? = null,
) : SubscriptionRepository {
    /**
     * combine has typed overloads for at most five flows, so the three promo fields are merged
     * here first and joined to the five identity fields below as one flow.
     */
    private val cachedPromoSnapshot: Flow<CachedPromoSnapshot> = combine(
        appPreferencesStore.cachedHasActivePromo,
        appPreferencesStore.cachedPromoExpiresAt,
        appPreferencesStore.cachedPremiumAccessSource,
    ) { hasActivePromo: Boolean, promoExpiresAt: String?, premiumAccessSource: PremiumAccessSource ->
        CachedPromoSnapshot(
            hasActivePromo = hasActivePromo,
            promoExpiresAt = promoExpiresAt,
            premiumAccessSource = premiumAccessSource,
        )
    }

    /**
     * Nothing is emitted until each of the eight store flows has emitted once; after that, a
     * change to any one of them emits a new SubscriptionState.
     */
    override val subscriptionState: Flow<SubscriptionState> = combine(
        combine(
            appPreferencesStore.subscriptionBackendUserId,
            appPreferencesStore.revenueCatAppUserId,
            appPreferencesStore.localProEntitled,
            appPreferencesStore.subscriptionBackendPlanName,
            appPreferencesStore.cachedPremiumExpiresAt,
        ) { backendUserId: String?, revenueCatAppUserId: String?, localProEntitled: Boolean, backendPlanName: String?, premiumExpiresAt: String? ->
            SubscriptionIdentitySnapshot(
                backendUserId = backendUserId,
                revenueCatAppUserId = revenueCatAppUserId,
                localProEntitled = localProEntitled,
                backendPlanName = backendPlanName,
                premiumExpiresAt = premiumExpiresAt,
            )
        },
        cachedPromoSnapshot,
    ) { identity: SubscriptionIdentitySnapshot, promo ->
        SubscriptionState(
            backendUserId = identity.backendUserId,
            revenueCatAppUserId = identity.revenueCatAppUserId,
            localProEntitled = identity.localProEntitled,
            backendPlanName = identity.backendPlanName,
            cachedHasActivePromo = promo.hasActivePromo,
            cachedPromoExpiresAt = promo.promoExpiresAt,
            cachedPremiumAccessSource = promo.premiumAccessSource,
            cachedPremiumExpiresAt = identity.premiumExpiresAt,
        )
    }

    /**
     * A missing guard counts as not blocked, because the safe call yields null and null != true is
     * true.
     */
    private fun bindAllowed(): Boolean =
        revenueCatBindingEnabled && purchaseChannelGuard?.isBlocked(PurchaseSurface.STORE_BIND) != true

    /**
     * The returned body is still open, so the caller must close or consume it.
     */
    private suspend fun bindOrThrow(backendUserId: String): ResponseBody {
        return try {
            val response = apiService.bindRevenueCatIdentity(RevenueCatBindRequest(backendUserId))
            requireBindSuccess(response)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            // If the guard records the failure as a rejected channel, the error is wrapped with
            // STORE_BIND as its surface and kept as the cause; any other failure is rethrown as it
            // is.
            if (purchaseChannelGuard?.recordIfChannelRejected(PurchaseSurface.STORE_BIND, error) == true) {
                throw PurchaseChannelNotAllowedException(
                    PurchaseSurface.STORE_BIND,
                    error,
                )
            }
            throw error
        }
    }

    override suspend fun bindIdentity(backendUserId: String) = withContext(dispatchers.io) {
        val normalizedBackendUserId = backendUserId.trim()
        // A blank or whitespace-only id returns before anything is written.
        if (normalizedBackendUserId.isBlank()) return@withContext
        // The backend id is saved before the bind, so it stays saved even if the bind throws.
        appPreferencesStore.setSubscriptionBackendUserId(normalizedBackendUserId)
        val currentRevenueCatUserId = appPreferencesStore.revenueCatAppUserId.first()
        if (shouldBindRevenueCatIdentity(
                bindAllowed(),
                normalizedBackendUserId,
                currentRevenueCatUserId,
            )
        ) {
            // The body's content is not needed here, so it is closed at once to release the
            // response.
            bindOrThrow(normalizedBackendUserId).close()
            appPreferencesStore.setRevenueCatAppUserId(normalizedBackendUserId)
        }
    }

    /**
     * Unlike bindIdentity, this skips shouldBindRevenueCatIdentity and always calls the API. It
     * returns null without writing anything when binding is disallowed or the trimmed id is blank;
     * for example, "  u1 " is stored and bound as "u1".
     */
    override suspend fun forceBindIdentity(backendUserId: String): RevenueCatBindResult? = withContext(dispatchers.io) {
        val normalizedBackendUserId = backendUserId.trim().takeIf { bindAllowed() && it.isNotBlank() } ?: return@withContext null
        appPreferencesStore.setSubscriptionBackendUserId(normalizedBackendUserId)
        val response = bindOrThrow(normalizedBackendUserId)
        // use closes the body even if parsing throws; in that case the backend id is already
        // saved, but the RevenueCat id is not.
        val result = response.use { parseRevenueCatBindResponse(it.string()) }
        appPreferencesStore.setRevenueCatAppUserId(normalizedBackendUserId)
        result
    }

    override suspend fun syncProfile(profile: ProfileInfo) = withContext(dispatchers.io) {
        // A failed bind does not stop the rest of the profile sync.
        runCatching { bindIdentity(profile.id) }
        appPreferencesStore.setSubscriptionBackendPlanName(profile.planName)
        val normalizedAccess = resolvePromoAccessSnapshot(
            hasActivePromo = profile.hasActivePromo,
            promoExpiresAt = profile.promoExpiresAt,
            premiumAccessSource = profile.premiumAccessSource,
        )
        // A BACKEND_PLAN source from the profile is written as it is, whatever
        // resolvePromoAccessSnapshot returns. Otherwise the normalized source is used, with NONE
        // stored as null.
        val currentedSource = profile.premiumAccessSource.takeIf { it == PremiumAccessSource.BACKEND_PLAN }
        appPreferencesStore.setCachedSubscriptionAccess(
            hasActivePromo = normalizedAccess.hasActivePromo,
            promoExpiresAt = normalizedAccess.promoExpiresAt,
            premiumAccessSource = currentedSource ?: normalizedAccess.premiumAccessSource.takeIf {
                it != PremiumAccessSource.NONE
            },
            premiumExpiresAt = profile.planExpiresAt,
        )
    }

    override suspend fun syncLocalPurchaseState(isEntitled: Boolean) = withContext(dispatchers.io) {
        appPreferencesStore.setLocalProEntitled(isEntitled)
    }

    /**
     * The cached source and expiry are read before the write, so the new source is merged with the
     * stored one and the premium expiry stays as it was.
     */
    override suspend fun applyEntitlement(entitlement: EntitlementSnapshot) = withContext(dispatchers.io) {
        val normalizedAccess = resolvePromoAccessSnapshot(
            hasActivePromo = entitlement.hasActivePromo,
            promoExpiresAt = entitlement.promoExpiresAt,
            premiumAccessSource = entitlement.premiumAccessSource,
        )
        val currentPremiumAccessSource = appPreferencesStore.cachedPremiumAccessSource.first()
        val currentPremiumExpiresAt = appPreferencesStore.cachedPremiumExpiresAt.first()
        appPreferencesStore.setCachedSubscriptionAccess(
            hasActivePromo = normalizedAccess.hasActivePromo,
            promoExpiresAt = normalizedAccess.promoExpiresAt,
            premiumAccessSource = mergeSubscriptionAccessSource(
                currentPremiumAccessSource,
                normalizedAccess.premiumAccessSource.takeIf { it != PremiumAccessSource.NONE },
            ),
            premiumExpiresAt = currentPremiumExpiresAt,
        )
    }

    override suspend fun syncPromoAccess(activePromo: PromoActiveState?) = withContext(dispatchers.io) {
        // A null promo becomes hasActivePromo false with no expiry; ACTIVE_PROMO is always passed
        // as the candidate source, and resolvePromoAccessSnapshot decides what remains of it.
        val normalizedAccess = resolvePromoAccessSnapshot(
            hasActivePromo = activePromo != null,
            promoExpiresAt = activePromo?.expiresAt,
            premiumAccessSource = PremiumAccessSource.ACTIVE_PROMO,
        )
        val currentPremiumAccessSource = appPreferencesStore.cachedPremiumAccessSource.first()
        val currentPremiumExpiresAt = appPreferencesStore.cachedPremiumExpiresAt.first()
        appPreferencesStore.setCachedSubscriptionAccess(
            hasActivePromo = normalizedAccess.hasActivePromo,
            promoExpiresAt = normalizedAccess.promoExpiresAt,
            premiumAccessSource = mergeSubscriptionAccessSource(
                currentPremiumAccessSource,
                normalizedAccess.premiumAccessSource.takeIf { it != PremiumAccessSource.NONE },
            ),
            premiumExpiresAt = currentPremiumExpiresAt,
        )
    }

    /**
     * The DTO is mapped to the domain type without touching any stored state.
     */
    override suspend fun fetchRewardedAdEligibility(): RewardedAdEligibility = withContext(dispatchers.io) {
        val dto = apiService.getRewardedAdEligibility()
        dto.toDomain()
    }

    override suspend fun fetchRewardedAdStatus(sessionId: String): RewardedAdStatus = withContext(dispatchers.io) {
        // The session is captured before the request and checked by requireCurrentSession after
        // it, before the response can change any access state.
        val session = sessionSnapshotProvider.captureSession()
        val dto = apiService.getRewardedAdStatus(sessionId)
        sessionSnapshotProvider.requireCurrentSession(session)
        // Authoritative access is applied only when a snapshot was captured and
        // trafficSyncRepository is present; the domain status is returned in either case.
        session?.let { snapshot ->
            trafficSyncRepository?.applyAuthoritativeAccess(
                dto.toAuthoritativeAccessSnapshot(),
                snapshot,
            )
        }
        dto.toDomain()
    }

    override suspend fun clear() = withContext(dispatchers.io) {
        // All stored subscription state is reset by the store, so subscriptionState emits the
        // cleared values.
        appPreferencesStore.clearSubscriptionState()
    }
}
