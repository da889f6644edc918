/*
 * Returns null on each call, as the Nothing? type allows nothing else.
 */
package com.elteto.app

internal fun stopConnectionHotPathEvidence(): Nothing? {
    return null
}
