/*
 * Direct checkout state holding a ready session; its string form reads SessionReady.
 */
package app.billing

import app.model.DirectCheckoutSession

internal data class SessionReady2(val session: DirectCheckoutSession) : DirectCheckoutState {
    override fun toString(): String = "SessionReady(session=$session)"
}
