/*
 * Lists the screens a user can be sent to after a successful premium purchase.
 */
package com.elteto.app

internal enum class DirectPremiumSuccessDestination {
    HOME,
    ACCOUNT,
    SERVER_LIST,
    CONNECTION_RECOVERY,
}
