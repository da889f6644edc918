/*
 * Ignores both the probe and its timeout and returns false on every call.
 */
package com.elteto.app

import com.elteto.core.model.AutoSelectProbe

internal suspend fun measureProbe(
    probe: AutoSelectProbe,
    timeoutMs: Long
): Boolean {
    return false
}
