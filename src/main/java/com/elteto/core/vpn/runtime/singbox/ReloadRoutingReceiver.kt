/*
 * Bridges the service's result callback to a coroutine: the received code becomes a reload result
 * that completes the shared deferred.
 */
package com.elteto.core.vpn.runtime.singbox

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

import com.elteto.core.vpn.api.VpnReloadResult

import kotlinx.coroutines.CompletableDeferred

internal class ReloadRoutingReceiver(
    private val reply: CompletableDeferred<VpnReloadResult>,
    handler: Handler?,
) : ResultReceiver(handler) {
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // The service reports a successful reload with result code 1.
        val result = if (resultCode == 1) {
            VpnReloadResult.Ok
        } else {
            // Other codes fail with the bundle's "reload_reason", or "reload_failed" when it is
            // missing.
            VpnReloadResult.Failed(resultData?.getString("reload_reason") ?: "reload_failed")
        }
        reply.complete(result)
    }
}
