/*
 * The four tabs of the Home screen, ordered as declared here.
 */
package com.elteto.app

internal enum class HomeTab {
    HOME,
    SERVERS,
    SPEED,
    ACCOUNT,
}
