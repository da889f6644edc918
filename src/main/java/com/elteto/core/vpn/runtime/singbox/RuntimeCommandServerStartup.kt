/*
 * Starts native first, then starts commands only when the listener hasn't started.
 */
package com.elteto.core.vpn.runtime.singbox

internal object RuntimeCommandServerStartup {
    fun start(
        listenerStarted: Boolean,
        startNative: () -> Unit,
        startCommands: () -> Unit,
    ) {
        startNative()
        if (!listenerStarted) startCommands()
    }
}
