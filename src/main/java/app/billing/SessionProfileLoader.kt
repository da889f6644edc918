/*
 * Loads the boost state once, mapping it to a plan, and returns the same snapshot in both pair
 * slots.
 */
package app.billing

import app.model.BoostSnapshot
import app.network.dto.DtoMappers

internal class SessionProfileLoader(private val repository: ApiClient) {
    suspend fun load(): Pair<BoostSnapshot?, BoostSnapshot?> {
        val boost = repository.getApiService().getBoostState().boost?.let(DtoMappers::toPlanDto)
        return Pair(boost, boost)
    }
}
