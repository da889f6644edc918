/*
 * Accessor whose serializer() returns the shared BoostGrantDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder73 {
    public final KSerializer serializer() {
        return BoostGrantDtoSerializer.INSTANCE;
    }
}
