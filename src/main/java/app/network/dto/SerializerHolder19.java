/*
 * Accessor whose serializer() returns the shared AppVersionDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder19 {
    public final KSerializer serializer() {
        return AppVersionDtoSerializer.instance;
    }
}
