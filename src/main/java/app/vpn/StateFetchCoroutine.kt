/*
 * Suspends to load the service's persisted session and returns it unchanged.
 */
package app.vpn

import com.elteto.core.vpn.runtime.singbox.EltetoVpnService

internal suspend fun stateFetch(service: EltetoVpnService) = service.sessionStore.loadPersistedSession()
