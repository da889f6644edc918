/*
 * Accessor whose serializer() returns the shared GeoassetUrlsDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder55 {
    public final KSerializer serializer() {
        return GeoassetUrlsDtoSerializer.INSTANCE;
    }
}
