package com.elteto.app

/** A direct-checkout notice, emitted by key and shown to the user by the UI. */
internal enum class DirectCheckoutNotice {
    /**
     * Each constant is a key the UI turns into text, so a new one needs UI handling.
     */
    SIGN_IN_TO_CONTINUE,
    CREATING_SESSION,
    VERIFY_ACCOUNT,
    PAYMENT_OVERLAP,
    TEMPORARILY_UNAVAILABLE,
    PROCESSING,
    PAID_CONFIRMED,
    PORTAL_UNAVAILABLE,
    INVALID_SESSION,
    PLAN_CHANGED,
    SUBSCRIPTION_EXISTS,
    PLANS_UNAVAILABLE,
    CHECKOUT_NOT_COMPLETED,
    BROWSER_UNAVAILABLE,
}
