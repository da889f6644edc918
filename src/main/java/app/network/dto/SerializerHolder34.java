/*
 * Accessor whose serializer() returns the shared DeviceRegisterRequestSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder34 {
    public final KSerializer serializer() {
        return DeviceRegisterRequestSerializer.INSTANCE;
    }
}
