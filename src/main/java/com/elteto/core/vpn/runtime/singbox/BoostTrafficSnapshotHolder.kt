/*
 * Holds the latest traffic snapshot; the volatile field lets other threads read the last recorded
 * value without locking.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.VpnTrafficSnapshot

class BoostTrafficSnapshotHolder {
    @Volatile
    var snapshot: VpnTrafficSnapshot = VpnTrafficSnapshot()
        private set

    fun record(value: VpnTrafficSnapshot) {
        snapshot = value
    }
}
