/*
 * Accessor whose serializer() returns the shared DeviceListResponseDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder20 {
    public final KSerializer serializer() {
        return DeviceListResponseDtoSerializer.instance;
    }
}
