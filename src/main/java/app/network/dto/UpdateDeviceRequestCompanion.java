/*
 * Hands out UpdateDeviceRequestSerializer.INSTANCE through serializer(), for kotlinx
 * serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class UpdateDeviceRequestCompanion {
    public final KSerializer serializer() {
        return UpdateDeviceRequestSerializer.INSTANCE;
    }
}
