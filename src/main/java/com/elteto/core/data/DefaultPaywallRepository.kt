/*
 * Connects a storefront billing client with the app's profile and subscription state so the
 * paywall can load offerings, buy and restore. Each public operation runs on the IO dispatcher and
 * first resolves a backend user id, from cached subscription state or else from a profile fetch.
 * The storefront must then report READY before any entitlement work starts. Each entitlement
 * snapshot obtained is written into the subscription repository as a local entitled flag.
 */
package com.elteto.core.data

import android.app.Activity

import com.elteto.core.common.AppDispatchers
import com.elteto.core.model.PaywallLoadResult
import com.elteto.core.model.PaywallPurchaseOutcome
import com.elteto.core.model.PaywallPurchaseResult
import com.elteto.core.model.PaywallRestoreResult
import com.elteto.core.model.StoreEntitlementSnapshot
import com.elteto.core.model.StorefrontConfigurationState

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class DefaultPaywallRepository(
    private val storefrontClient: StorefrontClient,
    private val profileRepository: ProfileRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val dispatchers: AppDispatchers = AppDispatchers(),
    private val onPurchaseSignal: () -> Unit = {},
) : PaywallRepository {

    override suspend fun loadPaywall(): PaywallLoadResult =
        withContext(dispatchers.io) {
            val backendUserId = resolveBackendUserId()
            val configurationState = storefrontClient.ensureConfigured(backendUserId)
            // When the storefront is not READY, the result carries only the state, with no
            // offering or entitlement.
            if (configurationState != StorefrontConfigurationState.READY) {
                return@withContext PaywallLoadResult(
                    configurationState = configurationState,
                )
            }

            // With a user id, the identity is bound and synced; without one, entitlement is
            // refreshed anonymously. Any thrown error yields a default snapshot, so a sync failure
            // still lets offerings load.
            val entitlement =
                runCatching { backendUserId?.let { syncIdentityAndApply(it) } ?: refreshEntitlementAndApply() }
                    .getOrElse { StoreEntitlementSnapshot() }
            // A failed offerings fetch leaves the offering null instead of failing the whole load.
            val offering = runCatching { storefrontClient.fetchOfferings() }.getOrNull()

            PaywallLoadResult(
                configurationState = configurationState,
                offering = offering,
                entitlement = entitlement,
            )
        }

    override suspend fun refreshEntitlementState(): StoreEntitlementSnapshot? =
        withContext(dispatchers.io) {
            val backendUserId = resolveBackendUserId()
            val configurationState = storefrontClient.ensureConfigured(backendUserId)
            if (configurationState != StorefrontConfigurationState.READY) {
                return@withContext null
            }
            // Returns null both when the storefront is not READY and when the sync or refresh
            // throws.
            runCatching { backendUserId?.let { syncIdentityAndApply(it) } ?: refreshEntitlementAndApply() }.getOrNull()
        }

    override suspend fun purchase(
        activity: Activity,
        packageId: String,
    ): PaywallPurchaseResult =
        withContext(dispatchers.io) {
            // Unlike loading, purchasing needs an identity: a missing id or a non-READY storefront
            // throws instead of returning a result.
            val backendUserId = resolveBackendUserId() ?: throw PaywallIdentityUnavailableException()
            val configurationState = storefrontClient.ensureConfigured(backendUserId)
            if (configurationState != StorefrontConfigurationState.READY) {
                throw PaywallConfigurationException()
            }
            // Identity is bound and synced before the store purchase begins; if this throws, no
            // purchase is started.
            syncIdentityAndApply(backendUserId)
            val result = storefrontClient.purchase(activity, packageId)
            applyLocalPurchaseState(result.entitlement)
            // Only a cancelled outcome skips the forced bind; every other outcome still binds and
            // fires the purchase signal.
            if (result.outcome != PaywallPurchaseOutcome.CANCELLED) {
                forceBindAfterStoreSignal(backendUserId)
            }
            result
        }

    override suspend fun restorePurchases(): PaywallRestoreResult =
        withContext(dispatchers.io) {
            val backendUserId = resolveBackendUserId() ?: throw PaywallIdentityUnavailableException()
            val configurationState = storefrontClient.ensureConfigured(backendUserId)
            if (configurationState != StorefrontConfigurationState.READY) {
                throw PaywallConfigurationException()
            }
            syncIdentityAndApply(backendUserId)
            val result = storefrontClient.restorePurchases()
            applyLocalPurchaseState(result.entitlement)
            // The forced bind and signal happen only when the store reports something restored.
            if (result.restored) {
                forceBindAfterStoreSignal(backendUserId)
            }
            result
        }

    private suspend fun forceBindAfterStoreSignal(backendUserId: String) {
        try {
            subscriptionRepository.forceBindIdentity(backendUserId)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) {
            // Binding failures are ignored; the purchase signal is still sent.
        }
        // Runs after the bind attempt whether that attempt succeeded or failed.
        onPurchaseSignal()
    }

    private suspend fun resolveBackendUserId(): String? {
        // The cached id is trimmed and a blank value becomes null. For example, "  " falls through
        // to the profile fetch.
        val cachedUserId = subscriptionRepository.subscriptionState.first().backendUserId?.trim()?.takeIf(String::isNotEmpty)
        if (cachedUserId != null) {
            return cachedUserId
        }
        // A successful fetch also pushes the profile into the subscription repository. Any failure
        // makes the id null.
        val profileId = runCatching {
            val profile = profileRepository.fetchProfile()
            subscriptionRepository.syncProfile(profile)
            profile.id
        }.getOrNull()
        return profileId?.trim()?.takeIf { it.isNotEmpty() }
    }

    private suspend fun syncIdentityAndApply(backendUserId: String): StoreEntitlementSnapshot {
        subscriptionRepository.bindIdentity(backendUserId)
        val snapshot = storefrontClient.syncIdentity(backendUserId)
        applyLocalPurchaseState(snapshot)
        return snapshot
    }

    private suspend fun refreshEntitlementAndApply(): StoreEntitlementSnapshot {
        val snapshot = storefrontClient.refreshEntitlement()
        applyLocalPurchaseState(snapshot)
        return snapshot
    }

    // Only the isEntitled flag of the snapshot is kept locally.
    private suspend fun applyLocalPurchaseState(entitlement: StoreEntitlementSnapshot) {
        subscriptionRepository.syncLocalPurchaseState(entitlement.isEntitled)
    }
}
