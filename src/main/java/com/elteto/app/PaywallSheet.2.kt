package com.elteto.app

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun PaywallRoute(
    dependencies: PaywallDependencies,
    presentation: PaywallPresentation,
    onDismiss: () -> Unit,
    onPresented: suspend (PaywallContext) -> Unit = {},
    onPurchaseFinished: suspend (Boolean) -> Unit = {},
    onEntitlementActivated: suspend () -> Unit
) {
    // Keyed only on dependencies and route instance, so a new onEntitlementActivated lambda does
    // not rebuild the factory. The factory is used only when no model exists yet under the key
    // below.
    val factory = remember(dependencies, presentation.routeInstanceId) {
        PaywallViewModelFactory(
            dependencies = dependencies,
            presentation = presentation,
            onEntitlementActivated = onEntitlementActivated
        )
    }
    val owner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    // Owners without a default factory get empty extras.
    val extras = if (owner is HasDefaultViewModelProviderFactory) {
        owner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }
    // One view model per route instance.
    val model: PaywallViewModel = viewModel(
        viewModelStoreOwner = owner,
        key = "paywall-${presentation.routeInstanceId}",
        factory = factory,
        extras = extras
    )
    // Keeps the State object, not just its value, so finish and close read the current state when
    // invoked instead of a snapshot.
    val uiState = model.uiState.collectAsState()
    val state by uiState
    val scope = rememberCoroutineScope()
    // Runs once per route instance, not on every recomposition.
    LaunchedEffect(presentation.routeInstanceId) {
        onPresented(presentation.context)
    }
    val onFinish = remember(model, dependencies, scope, onPurchaseFinished, onDismiss, uiState) {
        { activity: Activity ->
            finishWithActivity(model, dependencies, scope, onPurchaseFinished, onDismiss, uiState, activity)
            // Makes the lambda return Unit whatever finishWithActivity returns.
            Unit
        }
    }
    val onClose = remember(model, scope, onPurchaseFinished, onDismiss, uiState) {
        {
            closePaywall(model, scope, onPurchaseFinished, onDismiss, uiState)
        }
    }
    PaywallDialog(
        state,
        model::loadOfferings,
        model::selectPackage,
        model::purchase,
        model::restore,
        model::toggleAllPlans,
        onFinish,
        onClose
    )
}
