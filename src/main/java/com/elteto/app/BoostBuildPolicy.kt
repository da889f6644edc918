/*
 * Fixed build flags: the capability is declared and ads are unsupported.
 */
package com.elteto.app

internal object BoostBuildPolicy {
    val declaresCapability = true
    val adsSupported = false
}
