/*
 * Pairs the primary Boost state with a queued count and ad-session flag, where visible is false
 * only when primary is Hidden.
 */
package com.elteto.core.model

data class BoostHomeStatus(
    val primary: BoostHomePrimary,
    val queuedCount: Int = 0,
    val pendingAdSession: Boolean = false,
) {
    val visible: Boolean get() = primary != BoostHomePrimary.Hidden
}
