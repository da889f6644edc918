/*
 * Hands out DisconnectResponseDtoSerializer.INSTANCE through serializer(), for kotlinx
 * serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class DisconnectResponseDtoCompanion {
    public final KSerializer serializer() {
        return DisconnectResponseDtoSerializer.INSTANCE;
    }
}
