/*
 * Accessor whose serializer() returns the shared AppConfigDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder10 {
    public final KSerializer serializer() {
        return AppConfigDtoSerializer.INSTANCE;
    }
}
