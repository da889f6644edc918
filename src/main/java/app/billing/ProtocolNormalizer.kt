/*
 * Creates a dedicated node through the API with a cleaned protocol name, so " VLESS " is sent as
 * "vless" and a blank name falls back to "vless".
 */
package app.billing

import app.network.dto.CreateDedicatedNodeRequestDto
import app.network.dto.DedicatedNodeEnvelopeDto

suspend fun DedicatedNodeService.normalizeProtocol(
    userId: String,
    deviceName: String,
    protocol: String,
): DedicatedNodeEnvelopeDto {
    return api.createDedicatedNode(
        CreateDedicatedNodeRequestDto(
            userId = userId,
            deviceName = deviceName,
            protocol = protocol.trim().lowercase().ifEmpty { "vless" },
        ),
    )
}
