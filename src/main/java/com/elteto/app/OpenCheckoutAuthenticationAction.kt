/*
 * Wraps openCheckoutAuthentication as a no-argument callback that keeps the back route, the
 * pending referral code and the root route, so a caller can fire it directly.
 */
package com.elteto.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class OpenCheckoutAuthenticationAction(
    private val authBackRoute: MutableState<RootRoute>,
    private val pendingIncomingReferralCode: State<String?>,
    private val rootRoute: MutableState<RootRoute>,
) : () -> Unit {
    /**
     * Passes the state holders themselves, not their values, so the helper sees them as they are
     * at call time.
     */
    override fun invoke() {
                                openCheckoutAuthentication(
                                    authBackRoute,
                                    pendingIncomingReferralCode,
                                    rootRoute,
                                )
    }
}
