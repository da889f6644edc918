/*
 * Suspends until the shared stop deferred completes and returns true only if it completed with
 * true; an unset reference returns false at once.
 */
package com.elteto.core.vpn.runtime.singbox

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred

class DefaultVpnControllerStopRuntime7(
    private val nativeStop: Ref.ObjectRef<CompletableDeferred<Boolean>?>,
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean = nativeStop.element?.await() == true
}
