/*
 * Lists the stages of a direct purchase, from idle through checkout to confirmation, errors or
 * blocking.
 */
package com.elteto.app

enum class DirectPurchaseStage {
    IDLE,
    AWAITING_AUTHENTICATION,
    CREATING_SESSION,
    BROWSER_OPENED,
    RECONCILING,
    PAID_CONFIRMED,
    PROCESSING,
    RECOVERABLE_ERROR,
    BLOCKED,
}
