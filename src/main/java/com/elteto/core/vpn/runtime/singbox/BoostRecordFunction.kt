/*
 * Wraps a BoostTrafficSnapshotHolder as a function value that forwards each traffic snapshot to
 * its record method.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.VpnTrafficSnapshot

internal class BoostRecordFunction(private val receiver: BoostTrafficSnapshotHolder) : (VpnTrafficSnapshot) -> Unit {
  override fun invoke(snapshot: VpnTrafficSnapshot) {
      receiver.record(snapshot)
  }
}
