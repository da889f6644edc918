/*
 * Hands out ServerProtocolEntryDtoSerializer.INSTANCE through serializer(), for kotlinx
 * serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class ServerProtocolEntryDtoCompanion {
    public final KSerializer serializer() {
        return ServerProtocolEntryDtoSerializer.INSTANCE;
    }
}
