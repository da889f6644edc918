/*
 * Reports whether the previous VPN state equals ConnectState.
 */
package app.session2

import app.model.ConnectState
import app.model.VpnState

internal fun StatusMatchCoroutine(previous: VpnState): Boolean = previous == ConnectState
