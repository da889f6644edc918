/*
 * Connects the direct purchase flow to remote feature flags, the session and the Compose view
 * model store. Two flag readers turn the store's extra feature flags into Boolean flows. The
 * composable builds a factory from the AppContainer whose lambdas wrap checkout, profile, config
 * and session calls, then gets a keyed view model from the current ViewModelStoreOwner. Session
 * states become a purchase authority, and a logged-out session gives none.
 */
package com.elteto.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import com.elteto.core.model.DirectCheckoutPlan
import com.elteto.core.model.SessionState
import com.elteto.core.storage.AppPreferencesStore

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

private const val DIRECT_CHECKOUT_FLAG: String = "stripe_direct_app_checkout_enabled"

private const val DIRECT_PORTAL_FLAG: String = "stripe_customer_portal_enabled"

/**
 * Comparing with true makes a null map, a missing key or a non-Boolean value all emit false.
 */
fun AppPreferencesStore.directCheckoutRemoteFlag(): Flow<Boolean> = extraFeatureFlags.map { flags ->
    flags?.get(DIRECT_CHECKOUT_FLAG) == true
}

fun AppPreferencesStore.directPortalRemoteFlag(): Flow<Boolean> = extraFeatureFlags.map { flags ->
    flags?.get(DIRECT_PORTAL_FLAG) == true
}

internal suspend fun DirectPaymentServices.loadPlans(): List<DirectCheckoutPlan> = checkoutRepository.getPlans()

@Composable
internal fun rememberDirectPurchaseFlowViewModel(container: AppContainer): DirectPurchaseFlowViewModel {
    // The factory is remembered per container, so it is rebuilt only when a different container is
    // passed.
    val factory = remember(container) {
        // Validation after sign-in refreshes remote config, fetches and syncs the profile, and
        // reloads plans. It passes only if the checkout flag is true, the profile is not a guest
        // (a null isGuest counts as not a guest), emailVerified is exactly true, and some plan has
        // the attempt's planId with an option of its variant. Requesting a plan reload only bumps
        // the container's counter.
        DirectPurchaseFlowViewModelFactory(
            repository = container.directPayment.checkoutRepository,
            attemptStore = AppPreferencesDirectPurchaseAttemptStore(container.appPreferencesStore),
            reconcileCheckout = container.directPayment.checkoutCoordinator::reconcileAfterBrowserReturn,
            refreshCheckoutOnce = container.directPayment.checkoutCoordinator::refreshOnce,
            validateAfterAuthentication = { attempt ->
                val remoteFlags = container.appConfigRepository.refresh().extraFlags
                val profile = container.profileRepository.fetchProfile()
                container.subscriptionRepository.syncProfile(profile)
                val activePlans = container.directPayment.checkoutRepository.getPlans()
                remoteFlags[DIRECT_CHECKOUT_FLAG] == true &&
                    profile.isGuest != true &&
                    profile.emailVerified == true &&
                    activePlans.any { plan ->
                        plan.id == attempt.planId &&
                            plan.options.any { option -> option.variant == attempt.variant }
                    }
            },
            checkoutAllowed = {
                DistributionChannel.isDirect &&
                    container.appPreferencesStore.directCheckoutRemoteFlag().first()
            },
            currentAuthority = { container.sessionRepository.sessionState.value.toDirectPurchaseAuthority() },
            awaitCurrentAuthority = {
                container.sessionRepository.waitUntilReady(timeoutMillis = 15_000)
                container.sessionRepository.sessionState.value.toDirectPurchaseAuthority()
            },
            refreshPlans = {
                container.directPlansReloadRequests.value += 1
            },
            portalAllowed = {
                DistributionChannel.isDirect &&
                    container.appPreferencesStore.directPortalRemoteFlag().first() &&
                    try {
                        // If the profile fetch throws, the portal counts as not allowed.
                        container.profileRepository.fetchProfile().canOpenDirectPortal()
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so that cancelling the coroutine still
                        // propagates rather than reading as a false result.
                        throw e
                    } catch (e: Exception) {
                        false
                    }
            },
        )
    }
    // Throws IllegalStateException when composed without a ViewModelStoreOwner.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    // The fixed key gives every caller under the same owner one shared instance, and the factory
    // runs only when that instance is first created.
    return viewModel(
        modelClass = DirectPurchaseFlowViewModel::class,
        viewModelStoreOwner = viewModelStoreOwner,
        key = "direct-purchase-flow",
        factory = factory,
        extras = if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
            // The owner's default extras are passed on when it offers them; otherwise empty extras
            // are used.
            viewModelStoreOwner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        },
    )
}

/**
 * Guests are identified by deviceId and signed-in users by userId, and each authority carries the
 * session's authGeneration.
 */
private fun SessionState.toDirectPurchaseAuthority(): DirectPurchaseAuthority? = when (this) {
    SessionState.LoggedOut -> null
    is SessionState.Guest -> DirectPurchaseAuthority(
        type = "guest",
        authorityId = deviceId,
        authGeneration = authGeneration,
    )
    is SessionState.Authenticated -> DirectPurchaseAuthority(
        type = "authenticated",
        authorityId = userId,
        authGeneration = authGeneration,
    )
}
