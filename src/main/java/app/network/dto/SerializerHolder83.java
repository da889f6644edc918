/*
 * Accessor whose serializer() returns the shared GrowthPendingAttemptDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder83 {
    public final KSerializer serializer() {
        return GrowthPendingAttemptDtoSerializer.INSTANCE;
    }
}
