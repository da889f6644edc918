/*
 * Exposes the acceptance faults' traffic-state hang check as a no-argument function.
 */
package com.elteto.app

private class AuthTrafficHangProbe(private val faults: AcceptanceFaults) : Function0<Boolean> { override fun invoke(): Boolean = faults.trafficStateHangActive() }
