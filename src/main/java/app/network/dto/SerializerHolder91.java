/*
 * Accessor whose serializer() returns the shared GrowthReactivationDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder91 {
    public final KSerializer serializer() {
        return GrowthReactivationDtoSerializer.INSTANCE;
    }
}
