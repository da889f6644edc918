/*
 * Two retry targets; ReactivationUiState defaults its retryAction to RESOLVE.
 */
package com.elteto.app

internal enum class ReactivationRetryAction {
    RESOLVE,
    CLAIM
}
