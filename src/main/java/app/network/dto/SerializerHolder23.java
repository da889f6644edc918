/*
 * Accessor whose serializer() returns the shared BoostAdSessionDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder23 {
    public final KSerializer serializer() {
        return BoostAdSessionDtoSerializer.INSTANCE;
    }
}
