/*
 * Hands out DedicatedNodeDtoSerializer.INSTANCE through serializer(), for kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class DedicatedNodeDtoCompanion {
    public final KSerializer serializer() {
        return DedicatedNodeDtoSerializer.INSTANCE;
    }
}
