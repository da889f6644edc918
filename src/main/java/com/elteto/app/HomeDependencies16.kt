/*
 * Returns null on every call; Nothing? allows no other result here.
 */
package com.elteto.app

internal fun registerDeviceSession(): Nothing? {
    return null
}
