/*
 * Sorts purchase stages into active and inactive; the presentation property returns the same
 * answer as the base check.
 */
package com.elteto.app

/**
 * IDLE, PAID_CONFIRMED, RECOVERABLE_ERROR and BLOCKED count as inactive; the other five stages are
 * active.
 */
internal val DirectPurchaseStage.isPurchaseActive: Boolean
    get() =
        this == DirectPurchaseStage.AWAITING_AUTHENTICATION ||
            this == DirectPurchaseStage.CREATING_SESSION ||
            this == DirectPurchaseStage.BROWSER_OPENED ||
            this == DirectPurchaseStage.RECONCILING ||
            this == DirectPurchaseStage.PROCESSING

internal val DirectPurchaseStage.isPurchaseActiveForPresentation: Boolean
    get() = isPurchaseActive
