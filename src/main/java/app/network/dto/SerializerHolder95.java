/*
 * Accessor whose serializer() returns the shared CreateDedicatedNodeRequestDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder95 {
    public final KSerializer serializer() {
        return CreateDedicatedNodeRequestDtoSerializer.INSTANCE;
    }
}
