/*
 * Hands out the shared DedicatedNodeListResponseDtoSerializer.INSTANCE through serializer(), for
 * kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class DedicatedNodeListResponseDtoCompanion {
    public final KSerializer serializer() {
        return DedicatedNodeListResponseDtoSerializer.INSTANCE;
    }
}
