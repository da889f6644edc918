/*
 * Result receiver that completes the requested-stop deferred with true only for result code 1 and
 * with false for any other code; later results cannot change a completed deferred.
 */
package com.elteto.core.vpn.runtime.singbox

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import kotlinx.coroutines.CompletableDeferred

class DefaultVpnControllerStopRuntime8Completion(
    private val requestedStop: CompletableDeferred<Boolean>,
    handler: Handler?,
) : ResultReceiver(handler) {
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        requestedStop.complete(resultCode == 1)
    }
}
