/*
 * Accessor whose serializer() returns the shared ClientActivityRequestDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder11 {
    public final KSerializer serializer() {
        return ClientActivityRequestDtoSerializer.INSTANCE;
    }
}
