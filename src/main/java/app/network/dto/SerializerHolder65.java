/*
 * Accessor whose serializer() returns the shared GrowthGrantDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder65 {
    public final KSerializer serializer() {
        return GrowthGrantDtoSerializer.INSTANCE;
    }
}
