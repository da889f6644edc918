/*
 * Accessor whose serializer() returns the shared GroupedServerListResponseDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder82 {
    public final KSerializer serializer() {
        return GroupedServerListResponseDtoSerializer.INSTANCE;
    }
}
