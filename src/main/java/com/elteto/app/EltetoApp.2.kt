package com.elteto.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setTestTagsAsResourceId
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.model.HelpArticle
import com.elteto.core.model.SessionState

/**
 * Runs once the paid confirmation is acted on. The branch is chosen first, then the entry source
 * and reconnect signature are cleared, and only then is the confirmation consumed.
 */
fun finishPaidConfirmation(
    model: DirectPurchaseFlowViewModel,
    purchaseState: State<DirectPurchaseUiState>,
    selectedTab: MutableState<HomeTab>,
    pendingServerListId: MutableState<String?>,
    accountTabVisitToken: MutableState<Long>,
    directPurchaseEntry: MutableState<DirectConversionEntrySource?>,
    reconnectSignature: MutableState<String?>,
    emitClaim: Boolean,
) {
    when {
        // Manual reconnect takes precedence over the success destination. A purchase that needs it
        // returns to HOME even if it names SERVER_LIST or ACCOUNT.
        currentPurchase(purchaseState).requiresManualReconnect -> {
            // emitClaim only gates the analytics event. Navigation and clean-up happen either way.
            if (emitClaim) {
                EltetoAnalyticsDirectConversionAnalytics.track(
                    DirectConversionEvent(
                        eventName = DirectConversionEventName.POST_PAYMENT_RECONNECT_TAP,
                        entrySource = currentPurchase(purchaseState).entrySource,
                        manualApplyIndicated = true,
                    ),
                )
            }
            selectHomeTab(selectedTab, HomeTab.HOME)
        }
        // The return server id is stored before switching tabs, so the server list can read it
        // when it opens.
        currentPurchase(purchaseState).successDestination == DirectPremiumSuccessDestination.SERVER_LIST -> {
            setReturnServerId(pendingServerListId, currentPurchase(purchaseState).returnServerId)
            selectHomeTab(selectedTab, HomeTab.SERVERS)
        }
        currentPurchase(purchaseState).successDestination == DirectPremiumSuccessDestination.ACCOUNT -> {
            openAccountTab(accountTabVisitToken, selectedTab)
        }
    }
    setEntrySource(directPurchaseEntry, null)
    setReconnectSignature(reconnectSignature, null)
    model.consumePaidConfirmation()
}

/**
 * Refreshes app config on every ON_START, so each return to the foreground refreshes. Removing the
 * observer on dispose stops a re-created effect from stacking duplicate observers.
 */
private fun DisposableEffectScope.foregroundRefreshEffect(
    owner: LifecycleOwner,
    container: AppContainer
) = with(owner.lifecycle) {
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_START) {
            container.refreshAppConfigOnForeground()
        }
    }
    // If the lifecycle is already started, adding the observer delivers ON_START right away.
    addObserver(observer)
    onDispose { owner.lifecycle.removeObserver(observer) }
}

private fun DisposableEffectScope.browserReturnEffect(
    owner: LifecycleOwner,
    model: DirectPurchaseFlowViewModel
) = with(owner.lifecycle) {
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_START) {
            model.onBrowserReturned()
        }
    }
    addObserver(observer)
    onDispose { owner.lifecycle.removeObserver(observer) }
}

/**
 * accountReactivationEnabled is captured when the effect is created, and a null value counts as
 * disabled. The tab and session are read when the event arrives.
 */
private fun DisposableEffectScope.accountReactivationEffect(
    owner: LifecycleOwner,
    accountReactivationEnabled: Boolean?,
    reactivationFlow: ReactivationFlowViewModel,
    selectedTab: MutableState<HomeTab>,
    sessionState: State<SessionState>
) = with(owner.lifecycle) {
    val observer = LifecycleEventObserver { _, event ->
        if (event != Lifecycle.Event.ON_START || currentHomeTab(selectedTab) != HomeTab.ACCOUNT) {
            return@LifecycleEventObserver
        }
        if (accountReactivationEnabled != true) {
            return@LifecycleEventObserver
        }
        if (currentSession(sessionState) !is SessionState.Authenticated) {
            return@LifecycleEventObserver
        }
        reactivationFlow.onAccountForegrounded()
    }
    addObserver(observer)
    onDispose { owner.lifecycle.removeObserver(observer) }
}

private fun currentText(state: MutableState<String>): String = state.value

/**
 * authGeneration is part of the key, so re-authenticating the same user gives a new key. For
 * example, "auth:u1:3" becomes "auth:u1:4".
 */
private fun directPurchaseAuthorityKey(sessionState: SessionState): String = when (sessionState) {
    SessionState.LoggedOut -> "logged-out"
    is SessionState.Guest -> "guest:${sessionState.deviceId}:${sessionState.authGeneration}"
    is SessionState.Authenticated -> "auth:${sessionState.userId}:${sessionState.authGeneration}"
}

/**
 * LoggedOut has no authority, so callers get null.
 */
private fun SessionState.toReactivationAuthority(): ReactivationAuthority? = when (this) {
    SessionState.LoggedOut -> null
    is SessionState.Guest -> ReactivationAuthority("guest", deviceId, authGeneration)
    is SessionState.Authenticated -> ReactivationAuthority("authenticated", userId, authGeneration)
}

/**
 * Case-insensitive, so "Direct" and "DIRECT" also match.
 */
fun shouldAdvertiseGrowthReactivation(distributionChannel: String): Boolean =
    distributionChannel.equals("direct", ignoreCase = true)

@Composable
fun MaintenanceDialog(
    message: String?,
    onRetry: () -> Unit,
    onDisconnect: (() -> Unit)? = null,
) {
    AlertDialog(
        onDismissRequest = { /* Maintenance dialog cannot be dismissed */ },
        confirmButton = {
            TextButton(
                onClick = onRetry,
                modifier = Modifier.testTag("elteto.maintenance.retry")
            ) { Text(LocalizationMaintenanceRetry()) }
        },
        modifier = Modifier.semantics {
            // Exposes the test tags as resource ids for UI automation.
            testTagsAsResourceId = true
        },
        title = { Text(LocalizationMaintenanceTitle()) },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A null, empty or whitespace-only message falls back to the built-in localized
                // text.
                Text(
                    message?.trim()?.takeIf { it.isNotEmpty() }
                        ?: localizedString(
                            "Pekpik is temporarily under maintenance. Please retry shortly.",
                            "Pekpik قيد الصيانة مؤقتًا. يرجى المحاولة بعد قليل.",
                            "Pekpik 正在维护，请稍后重试。",
                            "Pekpik موقتاً در حال نگهداری است. کمی بعد دوباره تلاش کنید.",
                            "Pekpik geçici olarak bakımda. Lütfen kısa süre sonra tekrar deneyin.",
                        ),
                    color = EltetoColors.textSecondary
                )
                HelpArticleLink(HelpArticle.SERVICE_MAINTENANCE)
                // The disconnect action is shown only when a handler is supplied.
                if (onDisconnect != null) {
                    TextButton(
                        onClick = onDisconnect,
                        modifier = Modifier.testTag("elteto.maintenance.disconnect")
                    ) { Text(LocalizationDisconnect()) }
                }
            }
        },
        containerColor = EltetoColors.bgCard
    )
}
