/*
 * Enumerates two in-progress actions: resend after a short wait, or reconcile.
 */
package com.elteto.app

internal enum class DirectInProgressAction {
    RESEND_AFTER_SHORT_WAIT,
    RECONCILE
}
