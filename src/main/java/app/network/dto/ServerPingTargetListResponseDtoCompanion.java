/*
 * Hands out the shared ServerPingTargetListResponseDtoSerializer.INSTANCE through serializer(),
 * for kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class ServerPingTargetListResponseDtoCompanion {
    public final KSerializer serializer() {
        return ServerPingTargetListResponseDtoSerializer.INSTANCE;
    }
}
