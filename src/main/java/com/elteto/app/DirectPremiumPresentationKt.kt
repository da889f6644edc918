/*
 * Works out how the direct premium paywall is shown for each entry source. Flattens checkout plans
 * into a list of offers, one per option, with localized plan names. Also decides whether the
 * direct premium sheet is used, based on the channel and checkout flags.
 */
@file:JvmName("DirectPremiumPresentationKt")

package com.elteto.app

import com.elteto.core.model.DirectCheckoutPlan
import com.elteto.core.model.localizedPlanText
import java.util.Locale

internal fun deriveDirectPremiumPresentation(
    entrySource: DirectConversionEntrySource,
    rewardedRecoveryAvailable: Boolean,
    freeSharedRecoveryAvailable: Boolean,
): DirectPremiumPresentation {
    // Only TRAFFIC_EXHAUSTED and CONNECT_BLOCKED count as recovery entries. For example,
    // CONNECT_BLOCKED with only rewarded recovery available shows the rewarded option but not the
    // free shared one.
    val recoveryEntry = entrySource == DirectConversionEntrySource.TRAFFIC_EXHAUSTED ||
        entrySource == DirectConversionEntrySource.CONNECT_BLOCKED
    return DirectPremiumPresentation(
        entrySource = entrySource,
        context = when (entrySource) {
            DirectConversionEntrySource.ONBOARDING_SOFT -> PaywallContext.ONBOARDING
            DirectConversionEntrySource.TRAFFIC_EXHAUSTED,
            DirectConversionEntrySource.CONNECT_BLOCKED,
                -> PaywallContext.TRAFFIC_EXHAUSTED
            DirectConversionEntrySource.PROMO_EXPIRED -> PaywallContext.PROMO_EXPIRED
            else -> PaywallContext.DEFAULT
        },
        successDestination = when (entrySource) {
            DirectConversionEntrySource.TRAFFIC_EXHAUSTED,
            DirectConversionEntrySource.CONNECT_BLOCKED,
                -> DirectPremiumSuccessDestination.CONNECTION_RECOVERY
            DirectConversionEntrySource.LOCKED_SERVER -> DirectPremiumSuccessDestination.SERVER_LIST
            DirectConversionEntrySource.ACCOUNT -> DirectPremiumSuccessDestination.ACCOUNT
            else -> DirectPremiumSuccessDestination.HOME
        },
        showRewardedRecovery = recoveryEntry && rewardedRecoveryAvailable,
        showFreeSharedRecovery = recoveryEntry && freeSharedRecoveryAvailable,
    )
}

/**
 * Offers keep the plan order, and within each plan the option order. A plan with no options adds
 * no offers, and its localized name is repeated on every option it has.
 */
internal fun visibleDirectPremiumOffers(
    plans: List<DirectCheckoutPlan>,
    languageTag: String = Locale.getDefault().toLanguageTag(),
): List<DirectPremiumOffer> = plans.flatMap { plan ->
    plan.options.map { option ->
        DirectPremiumOffer(
            planId = plan.id,
            planName = localizedPlanText(
                plan.nameI18n,
                plan.name,
                languageTag,
            ),
            option = option,
        )
    }
}

/**
 * Passes all three inputs unchanged to the shared direct checkout feature check.
 */
internal fun shouldUseDirectPremiumSheet(
    distributionChannel: String,
    externalCheckoutEnabled: Boolean,
    remoteFlagEnabled: Boolean,
): Boolean = isDirectCheckoutFeatureEnabled(
    distributionChannel = distributionChannel,
    externalCheckoutEnabled = externalCheckoutEnabled,
    remoteFlagEnabled = remoteFlagEnabled,
)
