/*
 * Lists the top-level destinations as a sealed set: fixed screens are singleton objects, and the
 * two parameterised routes carry their inputs as fields.
 */
package com.elteto.app

import com.elteto.feature.auth.EmailAuthMessage
import com.elteto.feature.auth.EmailAuthMode

sealed interface RootRoute {
    data object Bootstrap : RootRoute
    data object Home : RootRoute
    data object Onboarding : RootRoute
    data object Privacy : RootRoute
    data object Notifications : RootRoute
    /**
     * The nanoTime default makes each new instance unequal to earlier ones holding the same code.
     */
    data class ReferralBind(
        val initialCode: String? = null,
        val routeInstanceId: Long = System.nanoTime(),
    ) : RootRoute

    data class EmailAuth(
        val mode: EmailAuthMode,
        val purpose: EmailAuthPurpose = EmailAuthPurpose.STANDARD,
        val initialReferralCode: String? = null,
        val initialEmail: String? = null,
        val notice: EmailAuthMessage? = null,
        val routeInstanceId: Long = System.nanoTime(),
    ) : RootRoute
}
