/*
 * Accessor whose serializer() returns the shared ClientDeviceDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder25 {
    public final KSerializer serializer() {
        return ClientDeviceDtoSerializer.INSTANCE;
    }
}
