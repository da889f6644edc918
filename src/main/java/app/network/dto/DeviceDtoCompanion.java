/*
 * Hands out DeviceDtoSerializer.INSTANCE through serializer(), for kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class DeviceDtoCompanion {
    public final KSerializer serializer() {
        return DeviceDtoSerializer.INSTANCE;
    }
}
