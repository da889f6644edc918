/*
 * Builds the checkout view model for the direct purchase flow and maps account sources into
 * purchase authorities. The composable assembles a CheckoutFactory from the container's purchase
 * services, preferences store and per-step coroutine objects, then hands it to the Compose
 * viewModel lookup under a fixed key. The container is the only shared state, read by every step
 * object.
 */
package app.update

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.session2.AppContainer
import app.session2.BackoffRetry
import app.billing.CheckoutFactory
import app.billing.CheckoutViewModel
import app.session2.DelayedStatusCoroutine
import app.session2.DirectPurchaseAuthority
import app.session2.GuestPromotionCoroutine
import app.session2.IncrementCounterSuspend
import app.session2.ProfileSyncJob
import app.session2.StateGetter
import app.session2.ValidationCoroutine
import app.session2.ValueCheckCoroutine
import app.model.AccountSource
import app.model.Authenticated
import app.model.Guest
import app.model.LoggedOutState
import app.preferences.StoreHandle
import app.billing.StripeSessionRepository
import app.settings.PaymentFlowParams
import app.storage.BootstrapStore
import app.util.Serializer

/**
 * Wraps this store's settings in PaymentFlowParams with a fixed leading argument.
 */
fun BootstrapStore.toPaymentFlowParams(): PaymentFlowParams = PaymentFlowParams(24, settings)

/**
 * Returns the direct purchase view model, creating its factory once per container.
 */
@Composable
internal fun getDirectPurchaseViewModel(container: AppContainer): CheckoutViewModel {
    // Keyed on the container, so the factory and its wiring are rebuilt only when a different
    // container instance is passed. The two casts throw ClassCastException if the container holds
    // other implementations.
    val sessionResetManager = remember(container) {
        val services = container.purchaseServices
        val repository = services.repository as StripeSessionRepository
        val prefs = container.store
        val appPreferencesStore = StoreHandle(prefs)
        val localSessionCache = services.backoff as BackoffRetry
        CheckoutFactory(
            stripeSessionRepository = repository,
            appPreferences = appPreferencesStore,
            restorePurchaseAndReturnToAppSuspend = localSessionCache::reconcileAfterBrowserReturn,
            refreshPurchaseAccessSuspend = localSessionCache::refreshOnceForReturn,
            startPurchaseIssuance = ProfileSyncJob(container, null),
            googleBillingCoordinator = ValueCheckCoroutine(container, null),
            refreshAccountSessionIfNeeded = StateGetter(container, 17),
            restoreCheckoutAfterReturn = DelayedStatusCoroutine(container, null),
            onPurchaseVerified = IncrementCounterSuspend(container, null),
            syncAccountSession = ValidationCoroutine(container, null),
            getTheme = Serializer(28, prefs.settings),
            getGuestMigrationRequirement = GuestPromotionCoroutine(container, null),
        )
    }
    // Throws IllegalStateException with this message when the composition has no store owner.
    val owner = checkNotNull(LocalViewModelStoreOwner.current) { "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner" }
    // Owners with a default factory supply their own creation extras; any other owner gets empty
    // extras.
    val defaultExtras = if (owner is HasDefaultViewModelProviderFactory) {
        owner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }
    // With a fixed key, the same owner returns one shared instance, and the factory runs only when
    // no instance exists yet. A rebuilt factory therefore does not replace a view model that is
    // already stored.
    return viewModel(
        modelClass = CheckoutViewModel::class,
        viewModelStoreOwner = owner,
        key = "direct-purchase-flow",
        factory = sessionResetManager,
        extras = defaultExtras,
    )
}

/**
 * Logged-out users map to null. Authenticated users map to their user id and guests to their
 * device id, and each keeps its auth generation.
 */
fun AccountSource.toSessionInfo(): DirectPurchaseAuthority? = when (this) {
    LoggedOutState -> null
    is Authenticated -> DirectPurchaseAuthority(type = "authenticated", authorityId = userId, authGeneration = authGeneration)
    is Guest -> DirectPurchaseAuthority(type = "guest", authorityId = deviceId, authGeneration = authGeneration)
}
