/*
 * Pairs a refresh generation with the session snapshot taken when it was issued.
 */
package app.billing

import app.network.dto.RequestSessionSnapshot

internal data class ServerRefreshTicket(
    val generation: Long,
    val session: RequestSessionSnapshot?,
)
