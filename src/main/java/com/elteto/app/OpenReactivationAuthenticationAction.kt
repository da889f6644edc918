/*
 * Function object that hands the auth back route, pending referral code and root route state
 * holders, not their current values, to eltetoAppOpenReactivationAuthentication when invoked.
 */
package com.elteto.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private class OpenReactivationAuthenticationAction(
    private val authBackRoute: MutableState<RootRoute>,
    private val pendingIncomingReferralCode: State<String>,
    private val rootRoute: MutableState<RootRoute>,
) : () -> Unit {
    override fun invoke() = eltetoAppOpenReactivationAuthentication(
        authBackRoute,
        pendingIncomingReferralCode,
        rootRoute,
    )
}
