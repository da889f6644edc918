/*
 * Accessor whose serializer() returns the shared MessageResponseDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder17 {
    public final KSerializer serializer() {
        return MessageResponseDtoSerializer.INSTANCE;
    }
}
