/*
 * Runs action while holding the service's serviceLock, releasing it in finally even when action
 * throws.
 */
package app.vpn

import com.elteto.core.vpn.runtime.singbox.EltetoVpnService

suspend fun lockedBlockRunner(
    service: EltetoVpnService,
    action: () -> Unit
) {
    val mutex = service.serviceLock
    mutex.lock()

    try {
        action()
    }
    finally {
        mutex.unlock()
    }
}
