/*
 * Wraps a command client so that disconnect reaches the delegate at most once, even under
 * concurrent calls; connect passes straight through.
 */
package com.elteto.core.vpn.runtime.singbox

import java.util.concurrent.atomic.AtomicBoolean

internal class OwnedRuntimeCommandClient(
    private val delegate: RuntimeCommandClient,
) : RuntimeCommandClient {
    private val closed = AtomicBoolean()

    override fun connect() = delegate.connect()

    override fun disconnect() {
        if (closed.compareAndSet(false, true)) delegate.disconnect()
    }
}
