/*
 * Wall-clock milliseconds from System.currentTimeMillis, which jump if the device clock changes.
 */
package com.elteto.app

internal fun currentTimeMillis(): Long {
    return System.currentTimeMillis()
}
