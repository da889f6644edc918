/*
 * Power-button requests; HomeViewModel treats all three connect variants alike and ignores NONE.
 */
package com.elteto.app

internal enum class HomePowerAction {
    DISCONNECT,
    RETRY_STARTUP_THEN_CONNECT,
    QUICK_CONNECT,
    @Suppress("unused")
    CONNECT_SELECTED,
    NONE,
}
