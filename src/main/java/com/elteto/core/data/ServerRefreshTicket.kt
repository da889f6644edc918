/*
 * Pairs a refresh generation with the optional session captured at its start.
 */
package com.elteto.core.data

import com.elteto.core.network.RequestSessionSnapshot

internal data class ServerRefreshTicket(
    val generation: Long,
    val session: RequestSessionSnapshot?,
)
