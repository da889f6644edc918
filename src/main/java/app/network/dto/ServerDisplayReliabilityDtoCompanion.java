/*
 * Hands out the shared ServerDisplayReliabilityDtoSerializer.INSTANCE through serializer(), for
 * kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class ServerDisplayReliabilityDtoCompanion {
    public final KSerializer serializer() {
        return ServerDisplayReliabilityDtoSerializer.INSTANCE;
    }
}
