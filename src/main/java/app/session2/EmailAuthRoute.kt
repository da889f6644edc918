/*
 * Email-auth navigation route; the System.nanoTime default for routeInstanceId makes otherwise
 * identical instances usually compare unequal.
 */
package app.session2

import app.auth2.AuthMode
import app.auth2.UiMessage

data class EmailAuth(
    val mode: AuthMode,
    val purpose: VpnPurpose = VpnPurpose.STANDARD,
    val initialReferralCode: String?,
    val initialEmail: String? = null,
    val notice: UiMessage? = null,
    val routeInstanceId: Long = System.nanoTime()
) : NavigationRoute
