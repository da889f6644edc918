/*
 * Accessor whose serializer() returns the shared NetworkAccessDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder67 {
    public final KSerializer serializer() {
        return NetworkAccessDtoSerializer.INSTANCE;
    }
}
