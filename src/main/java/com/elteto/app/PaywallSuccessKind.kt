package com.elteto.app

/**
 * What kind of billing event confirmed access: a purchase or a restore.
 */
internal enum class PaywallSuccessKind {
    /**
     * Adding a kind breaks exhaustive when expressions until they handle it.
     */
    PURCHASE,
    RESTORE,
}
