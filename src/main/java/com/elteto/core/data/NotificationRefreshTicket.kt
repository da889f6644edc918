/*
 * Pairs a refresh generation number with the session snapshot captured alongside it.
 */
package com.elteto.core.data

import com.elteto.core.network.RequestSessionSnapshot

internal data class NotificationRefreshTicket(
    val generation: Long,
    val session: RequestSessionSnapshot?
)
