/*
 * Claims the boost first-experience offer and pairs the optional tunnel grant with the optional
 * boost plan.
 */
package app.billing

import app.network.dto.toPlanDto
import app.network.dto.toTunnelDto

class PairMapper(
    private val repository: ApiClient,
) {
    suspend fun map() = repository.api.claimBoostFirstExperience().let { response ->
        Pair(
            response.grant?.toTunnelDto(),
            response.boost?.toPlanDto(),
        )
    }
}
