/*
 * Requests a boost ad session, keyed by an idempotency key, and maps the reply into a pair of an
 * optional ad-session ticket and an optional boost plan.
 */
package app.billing

import app.model.BoostAdSessionTicket
import app.network.dto.BoostAdSessionCreateRequestDto
import app.network.dto.BoostAdSessionDto
import app.network.dto.toPlanDto
import app.network.dto.toRouteDto
import app.network.dto.trimToNull

class EntityMapper(
    private val repository: ApiClient,
    private val key: String,
) {
    /**
     * Either half of the pair can be null on its own, for example a boost plan with no usable ad
     * session.
     */
    suspend fun map() = repository.api.createBoostAdSession(
        BoostAdSessionCreateRequestDto(idempotencyKey = key),
    ).let { response ->
        Pair(
            response.adSession?.toDomain(),
            response.boost?.toPlanDto(),
        )
    }

    /**
     * The ticket is all-or-nothing on its three required fields: a missing route, or custom data
     * or a user id that trimToNull turns into null, drops the whole ticket. The ad unit and reward
     * kind may be null.
     */
    private fun BoostAdSessionDto.toDomain(): BoostAdSessionTicket? {
        val routedSession = session?.toRouteDto() ?: return null
        val customData = ssvCustomData.trimToNull() ?: return null
        val userId = userIdentifier.trimToNull() ?: return null
        return BoostAdSessionTicket(
            session = routedSession,
            ssvCustomData = customData,
            userIdentifier = userId,
            adUnitId = adUnitId.trimToNull(),
            rewardKind = rewardKind.trimToNull(),
        )
    }
}
