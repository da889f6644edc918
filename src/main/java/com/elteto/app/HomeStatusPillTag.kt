/*
 * Three tags for the Home status pill: in transition, connected, or disconnected.
 */
package com.elteto.app

internal enum class HomeStatusPillTag {
    TRANSITION,
    CONNECTED,
    DISCONNECTED,
}
