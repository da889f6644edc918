/*
 * Decorates a NativeConnection so that release passes through on every call but disconnect reaches
 * the delegate at most once, with compare-and-set letting only one concurrent caller through.
 */
package app.vpn

import java.util.concurrent.atomic.AtomicBoolean

class GuardedNativeHandle(
    private val delegate: NativeConnection,
) : NativeConnection {
    private val disconnected = AtomicBoolean(false)

    override fun release() {
        delegate.release()
    }

    // Forwards the disconnect only once.
    override fun disconnect() {
        if (disconnected.compareAndSet(false, true)) {
            delegate.disconnect()
        }
    }
}
