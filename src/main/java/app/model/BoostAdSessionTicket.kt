/*
 * Groups an ad session with its custom data and user identifier; ad unit and reward kind are
 * optional.
 */
package app.model

data class BoostAdSessionTicket(
    val session: BoostAdSession,
    val ssvCustomData: String,
    val userIdentifier: String,
    val adUnitId: String? = null,
    val rewardKind: String? = null,
)
