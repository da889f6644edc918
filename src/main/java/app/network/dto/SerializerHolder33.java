/*
 * Accessor whose serializer() returns the shared MonetizationDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder33 {
    public final KSerializer serializer() {
        return MonetizationDtoSerializer.INSTANCE;
    }
}
