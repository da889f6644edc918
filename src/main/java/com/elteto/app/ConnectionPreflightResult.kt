/*
 * Outcome of a connection preflight check: either the server and protocol entry to connect with,
 * or a rejection reason with an optional cause.
 */
package com.elteto.app

import com.elteto.core.model.GroupedServer
import com.elteto.core.model.ServerProtocolEntry

sealed interface ConnectionPreflightResult {
    data class Ready(
        val server: GroupedServer,
        val protocolEntry: ServerProtocolEntry,
    ) : ConnectionPreflightResult

    data class Rejected(
        val reason: ConnectionPreflightRejection,
        val cause: Throwable? = null,
    ) : ConnectionPreflightResult
}
