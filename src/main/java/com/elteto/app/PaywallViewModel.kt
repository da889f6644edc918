/*
 * Runs a paywall screen by loading offerings and entitlement through PaywallRepository, starting
 * purchases and restores, and publishing each result as one PaywallUiState in a MutableStateFlow,
 * exposed read-only as uiState. Loading, purchasing and restoring each launch in viewModelScope.
 * They first mark the state busy and clear stale messages, then copy either the repository result
 * or a mapped error back into the state. Funnel events go through track, which stamps them with
 * identifiers fixed at construction. When a PurchaseChannelGuard is supplied, its blocked set
 * keeps purchaseChannelBlocked current, and purchase and restore do nothing while it is set.
 */
package com.elteto.app

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.data.FunnelEventReporter
import com.elteto.core.data.NoOpFunnelEventReporter
import com.elteto.core.data.PaywallConfigurationException
import com.elteto.core.data.PaywallIdentityUnavailableException
import com.elteto.core.data.PaywallRepository
import com.elteto.core.data.PurchaseChannelGuard
import com.elteto.core.data.PurchaseChannelNotAllowedException
import com.elteto.core.data.PurchaseSurface
import com.elteto.core.model.FunnelEvent
import com.elteto.core.model.FunnelEventName
import com.elteto.core.model.Monetization
import com.elteto.core.model.PaywallPurchaseOutcome
import com.elteto.core.model.StorefrontConfigurationState
import com.elteto.core.model.preferredPaywallPackage
import com.elteto.core.model.resolveThreeOptionPaywallLayout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * onEntitlementActivated is awaited only after a purchase or restore leaves the user entitled. A
 * null monetization makes the paywall id fall back to LEGACY_PAYWALL_ID, leaves the variant null
 * and skips the three-option layout.
 */
internal class PaywallViewModel(
    private val paywallRepository: PaywallRepository,
    private val presentation: PaywallPresentation,
    private val onEntitlementActivated: suspend () -> Unit,
    private val funnelEventReporter: FunnelEventReporter = NoOpFunnelEventReporter,
    private val purchaseChannelGuard: PurchaseChannelGuard? = null,
    private val monetization: Monetization? = null,
    boostAdVisible: Boolean = false,
) : ViewModel() {
    /**
     * purchaseChannelBlocked is seeded synchronously from isBlocked, so the first state already
     * reflects the guard before the collector in init emits; with no guard it starts false.
     */
    private val mutableUiState =
        MutableStateFlow(
            PaywallUiState(
                context = presentation.context,
                entryMode = presentation.entryMode,
                monetization = monetization,
                boostAdVisible = boostAdVisible,
                purchaseChannelBlocked =
                    purchaseChannelGuard?.isBlocked(PurchaseSurface.STORE_BIND) == true,
            ),
        )
    val uiState: StateFlow<PaywallUiState> = mutableUiState.asStateFlow()

    /**
     * These properties are declared above the init block on purpose: Kotlin runs initializers in
     * declaration order, and init calls track, which reads paywallId, trigger and variant.
     */
    private val paywallId = monetization?.paywall?.variant ?: LEGACY_PAYWALL_ID
    private val trigger = presentation.context.funnelTrigger()
    /**
     * The variant is null when there is no paywall config; otherwise it is "trial_on" or
     * "trial_off", following trialToggleDefault.
     */
    private val variant =
        monetization?.paywall?.let { if (it.trialToggleDefault) "trial_on" else "trial_off" }

    /**
     * Every event carries the same paywallId, trigger and variant, so only the event name, result
     * and planId differ between calls.
     */
    private fun track(
        name: FunnelEventName,
        result: String? = null,
        planId: String? = null,
    ) {
        funnelEventReporter.report(FunnelEvent(name, paywallId, trigger, variant, result, planId))
    }

    init {
        track(FunnelEventName.PAYWALL_SHOWN)
        if (purchaseChannelGuard != null) {
            viewModelScope.launch {
                // The collector lives as long as viewModelScope, and each emission copies the
                // current state, so only purchaseChannelBlocked changes while loading or purchase
                // fields are kept.
                purchaseChannelGuard.blocked.collect { blocked ->
                    mutableUiState.value =
                        mutableUiState.value.copy(
                            purchaseChannelBlocked = PurchaseSurface.STORE_BIND in blocked,
                        )
                }
            }
        }
        loadOfferings()
    }

    fun onWatchAdTapped() {
        track(FunnelEventName.AD_BUTTON_TAPPED)
    }

    /**
     * hasPremiumAccess is also set by loadOfferings and restore, so a user who was already
     * entitled when the paywall opened is reported as "purchased" on dismissal too.
     */
    fun onDismissed() {
        track(
            FunnelEventName.PAYWALL_DISMISSED,
            result = if (mutableUiState.value.hasPremiumAccess) "purchased" else null,
        )
    }

    /** Показывает или скрывает полный список тарифов. */
    fun toggleAllPlans() {
        mutableUiState.value =
            mutableUiState.value.copy(showAllPlans = !mutableUiState.value.showAllPlans)
    }

    fun loadOfferings() {
        viewModelScope.launch {
            // This clears workingMessage and any earlier error, notice or success, so a reload
            // starts from a neutral state.
            mutableUiState.value =
                mutableUiState.value.copy(
                    isLoading = true,
                    workingMessage = null,
                    errorKind = null,
                    errorDetail = null,
                    noticeKind = null,
                    successKind = null,
                )
            runCatching {
                paywallRepository.loadPaywall()
            }.onSuccess { snapshot ->
                val packages = snapshot.offering?.packages.orEmpty()
                // Selection precedence is: the previous selection if the reloaded packages still
                // contain it, then the three-option layout's primary package, then the preferred
                // package, otherwise null. For example, if "annual" was selected and the reload
                // returns only "monthly" and "weekly", the selection falls through to the next
                // rule.
                val selectedPackageId =
                    mutableUiState.value.selectedPackageId
                        ?.takeIf { packageId -> packages.any { pkg -> pkg.identifier == packageId } }
                        ?: monetization?.takeIf { it.usesThreeOptionPaywall }
                            ?.let { plan ->
                                resolveThreeOptionPaywallLayout(packages, plan.paywall, false).primaryPackageId
                            }
                        ?: packages.preferredPaywallPackage()?.identifier
                mutableUiState.value =
                    mutableUiState.value.copy(
                        configurationState = snapshot.configurationState,
                        packages = packages,
                        selectedPackageId = selectedPackageId,
                        isLoading = false,
                        errorKind =
                            when {
                                // A missing API key outranks an empty package list, so the
                                // configuration error is shown even when no packages arrived; an
                                // empty list with valid configuration becomes LOAD_FAILED.
                                snapshot.configurationState ==
                                    StorefrontConfigurationState.MISSING_API_KEY -> {
                                    PaywallErrorKind.CONFIGURATION_MISSING
                                }

                                packages.isEmpty() -> PaywallErrorKind.LOAD_FAILED
                                else -> null
                            },
                        successKind =
                            if (snapshot.entitlement.isEntitled &&
                                presentation.entryMode == PaywallEntryMode.AUTOMATIC
                            ) {
                                // An already-entitled user lands in the success state on load only
                                // when the paywall opened automatically; other entry modes keep
                                // showing plans, with hasPremiumAccess set.
                                PaywallSuccessKind.PURCHASE
                            } else {
                                null
                            },
                        hasPremiumAccess = snapshot.entitlement.isEntitled,
                    )
            }.onFailure { error ->
                mutableUiState.value =
                    mutableUiState.value.copy(
                        isLoading = false,
                        errorKind = mapErrorKind(error, PaywallErrorKind.LOAD_FAILED),
                        errorDetail = error.message,
                        successKind = null,
                    )
            }
        }
    }

    /**
     * The id is not checked against the loaded packages. If selectedPackage cannot resolve it, the
     * event falls back to the raw packageId as its planId.
     */
    fun selectPackage(packageId: String) {
        mutableUiState.value = mutableUiState.value.copy(selectedPackageId = packageId)
        val selectedPackage = mutableUiState.value.selectedPackage
        track(
            FunnelEventName.PAYWALL_PLAN_TAPPED,
            planId = selectedPackage?.productId ?: packageId,
        )
    }

    /**
     * A blocked channel or missing selection returns silently, without a funnel event.
     */
    fun purchase(activity: Activity) {
        if (mutableUiState.value.purchaseChannelBlocked) return
        // The package is captured before the launch, so a selectPackage call during the purchase
        // changes neither the package bought nor the planId tracked.
        val selectedPackage = mutableUiState.value.selectedPackage ?: return
        track(FunnelEventName.PURCHASE_STARTED, planId = selectedPackage.productId)
        viewModelScope.launch {
            mutableUiState.value =
                mutableUiState.value.copy(
                    isWorking = true,
                    workingMessage = "purchase",
                    errorKind = null,
                    errorDetail = null,
                    noticeKind = null,
                )
            runCatching {
                // Only this call is wrapped by runCatching, so the onSuccess and onFailure
                // branches below run outside it.
                paywallRepository.purchase(activity, selectedPackage.identifier)
            }.onSuccess { result ->
                track(
                    FunnelEventName.PURCHASE_RESULT,
                    result = funnelPurchaseResult(result.outcome, result.entitlement.isEntitled),
                    planId = selectedPackage.productId,
                )
                mutableUiState.value =
                    mutableUiState.value.copy(
                        isWorking = false,
                        workingMessage = null,
                        noticeKind =
                            when {
                                // The outcome is checked before entitlement, so cancelled and
                                // pending results get their own notices, and a completed purchase
                                // without entitlement gets PURCHASE_NOT_ACTIVATED.
                                result.outcome == PaywallPurchaseOutcome.CANCELLED -> {
                                    PaywallNoticeKind.PURCHASE_CANCELLED
                                }

                                result.outcome == PaywallPurchaseOutcome.PENDING -> {
                                    PaywallNoticeKind.PURCHASE_PENDING
                                }

                                !result.entitlement.isEntitled -> {
                                    PaywallNoticeKind.PURCHASE_NOT_ACTIVATED
                                }

                                else -> null
                            },
                        successKind = if (result.entitlement.isEntitled) PaywallSuccessKind.PURCHASE else null,
                        hasPremiumAccess = result.entitlement.isEntitled,
                    )
                // The state is published before this suspend callback runs, so the UI can already
                // show success while the callback is still working.
                if (result.entitlement.isEntitled) {
                    onEntitlementActivated()
                }
            }.onFailure { error ->
                // Channel rejections are reported separately from other purchase errors.
                track(
                    FunnelEventName.PURCHASE_RESULT,
                    result =
                        if (error is PurchaseChannelNotAllowedException) {
                            "channel_not_allowed"
                        } else {
                            "error"
                        },
                    planId = selectedPackage.productId,
                )
                // The error detail is the exception message and may be null; mapErrorKind falls
                // back to ACTION_FAILED here rather than LOAD_FAILED.
                mutableUiState.value =
                    mutableUiState.value.copy(
                        isWorking = false,
                        workingMessage = null,
                        errorKind = mapErrorKind(error, PaywallErrorKind.ACTION_FAILED),
                        errorDetail = error.message,
                    )
            }
        }
    }

    /**
     * Unlike purchase, restore reports no funnel events and needs no selected package.
     */
    fun restore() {
        if (mutableUiState.value.purchaseChannelBlocked) return
        viewModelScope.launch {
            mutableUiState.value =
                mutableUiState.value.copy(
                    isWorking = true,
                    workingMessage = "restore",
                    errorKind = null,
                    errorDetail = null,
                    noticeKind = null,
                )
            runCatching {
                paywallRepository.restorePurchases()
            }.onSuccess { result ->
                mutableUiState.value =
                    mutableUiState.value.copy(
                        isWorking = false,
                        workingMessage = null,
                        noticeKind =
                            if (result.restored && result.entitlement.isEntitled) {
                                // Success requires both restored and entitled. Either one alone
                                // yields RESTORE_EMPTY, while hasPremiumAccess still follows
                                // entitlement by itself.
                                null
                            } else {
                                PaywallNoticeKind.RESTORE_EMPTY
                            },
                        successKind =
                            if (result.restored && result.entitlement.isEntitled) {
                                PaywallSuccessKind.RESTORE
                            } else {
                                null
                            },
                        hasPremiumAccess = result.entitlement.isEntitled,
                    )
                // The same condition as the success flag is used, so the callback fires exactly
                // when the state reports RESTORE success.
                if (result.restored && result.entitlement.isEntitled) {
                    onEntitlementActivated()
                }
            }.onFailure { error ->
                mutableUiState.value =
                    mutableUiState.value.copy(
                        isWorking = false,
                        workingMessage = null,
                        errorKind = mapErrorKind(error, PaywallErrorKind.ACTION_FAILED),
                        errorDetail = error.message,
                    )
            }
        }
    }

    /**
     * Channel rejections share CONFIGURATION_MISSING with configuration errors. Unknown errors
     * take the caller's fallback: LOAD_FAILED when loading, ACTION_FAILED for purchase and
     * restore.
     */
    private fun mapErrorKind(
        error: Throwable,
        fallback: PaywallErrorKind,
    ): PaywallErrorKind {
        return when (error) {
            is PaywallConfigurationException -> PaywallErrorKind.CONFIGURATION_MISSING
            is PaywallIdentityUnavailableException -> PaywallErrorKind.IDENTITY_UNAVAILABLE
            is PurchaseChannelNotAllowedException -> PaywallErrorKind.CONFIGURATION_MISSING
            else -> fallback
        }
    }

    private companion object {
        /**
         * Used as the paywall id in funnel events whenever monetization has no paywall variant.
         */
        const val LEGACY_PAYWALL_ID = "legacy_v1"
    }
}
