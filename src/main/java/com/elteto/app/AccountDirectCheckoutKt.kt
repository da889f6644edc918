/*
 * Holds direct checkout state helpers: one shows the portal as unavailable, and the other decides
 * whether a Stripe action may start.
 */
@file:JvmName("AccountDirectCheckoutKt")

package com.elteto.app

/**
 * Clears both busy flags so that they no longer block canStartDirectStripeAction.
 */
internal fun DirectCheckoutUiState.withDirectPortalUnavailable(): DirectCheckoutUiState =
    copy(
        isSubmitting = false,
        isReconciling = false,
        notice = DirectCheckoutNotice.PORTAL_UNAVAILABLE,
    )

fun canStartDirectStripeAction(
    actionEnabled: Boolean,
    isSubmitting: Boolean,
    isReconciling: Boolean,
): Boolean = actionEnabled && !isSubmitting && !isReconciling
