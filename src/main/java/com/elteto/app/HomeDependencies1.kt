/*
 * Always returns null; the Nothing? return type permits no other value.
 */
package com.elteto.app

internal fun heroSwipeDisconnectEnabled(): Nothing? {
    return null
}
