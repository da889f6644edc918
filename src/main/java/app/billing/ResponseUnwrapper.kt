package app.billing

import app.network.dto.toServerInfo

/**
 * Converts node envelope response into server info.
 */
suspend fun DedicatedNodeResponseLoader.responseUnwrapper(): ServerInfo? {
    val envelope = invoke()
    // Yields null when the envelope carries no node.
    return envelope.node?.toServerInfo()
}
