/*
 * Tells a purchase flow apart from a portal flow.
 */
package com.elteto.app

internal enum class DirectPurchaseFlowKind {
    PURCHASE,
    PORTAL,
}
