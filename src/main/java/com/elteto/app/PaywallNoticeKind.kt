package com.elteto.app

/**
 * Non-error notice kinds -- cancelled, pending, unactivated, or an empty restore.
 */
internal enum class PaywallNoticeKind {
    /**
     * These are notices, kept separate from the errors in PaywallErrorKind.
     */
    PURCHASE_CANCELLED,
    PURCHASE_PENDING,
    PURCHASE_NOT_ACTIVATED,
    RESTORE_EMPTY,
}
