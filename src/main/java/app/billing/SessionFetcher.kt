/*
 * Fetches the boost ad session for one key and maps its session and boost parts separately. Either
 * part is null when the response lacks it, and both are returned together as a pair.
 */
package app.billing

import app.model.BoostAdSession
import app.model.BoostSnapshot
import app.network.dto.DtoMappers

internal class SessionFetcher(
    private val repository: ApiClient,
    private val key: String,
) {
    suspend fun fetch(): Pair<BoostAdSession?, BoostSnapshot?> {
        val response = repository.getApiService().getBoostAdSession(key)
        val session = response.session?.let(DtoMappers::toRouteDto)
        val boost = response.boost?.let(DtoMappers::toPlanDto)
        return Pair(session, boost)
    }
}
