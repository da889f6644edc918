package app.session2

import app.model.ServerProtocolEntry
import app.network.dto.VpnServer

/** Chosen server together with its protocol entry. */
data class Ready(
    val server: VpnServer,
    val protocolEntry: ServerProtocolEntry,
)
