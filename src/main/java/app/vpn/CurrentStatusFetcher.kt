/*
 * Reads the persisted session from the service's runtime store; null means none is saved.
 */
package app.vpn

import app.model.PersistedVpnSession
import com.elteto.core.vpn.runtime.singbox.EltetoVpnService

suspend fun currentStatusFetcher(service: EltetoVpnService): PersistedVpnSession? {
    return service.getRuntimeStore().loadSession()
}
