/*
 * Profile extensions that classify the Stripe payment kind and card subscription state from
 * extraFields.
 */
package com.elteto.core.model

private const val PAID_KIND_FIELD = "premium_paid_stripe_kind"

/**
 * Null when the field is absent from extraFields.
 */
val ProfileInfo.directPaidKind: String?
    get() = extraFields[PAID_KIND_FIELD] as String?

fun ProfileInfo.isStripeCardSubscription(): Boolean =
    premiumPaidProvider == "stripe" && directPaidKind == "card_subscription"

fun ProfileInfo.isAlipayFixedPeriod(): Boolean =
    premiumPaidProvider == "stripe" && directPaidKind == "alipay_fixed"

/**
 * Reads only the subscription status, so it does not check that the provider is Stripe.
 */
fun ProfileInfo.isStripeCardRenewalFailed(): Boolean =
    extraFields["stripe_card_subscription_status"] == "past_due"

val ProfileInfo.canManageStripeCardSubscription: Boolean
    get() = isStripeCardSubscription() || isStripeCardRenewalFailed()
