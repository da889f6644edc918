package com.elteto.app

/**
 * A route into the app from outside it: a referral link, a reactivation offer or a checkout
 * return, as AppExternalRouteParser reads them from links, push data and notifications.
 */
sealed interface AppExternalRoute {
    data class ReferralCode(val code: String) : AppExternalRoute

    /**
     * A link opened from outside the app comes from an email; push and in-app messages set their
     * own source.
     */
    data class GrowthReactivation(
        val offerId: String,
        val source: ReactivationEntrySource = ReactivationEntrySource.EMAIL_DEEP_LINK,
    ) : AppExternalRoute

    data class CheckoutReturn internal constructor(internal val result: CheckoutReturnResult) : AppExternalRoute
}
