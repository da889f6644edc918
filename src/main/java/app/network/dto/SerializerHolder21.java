/*
 * Accessor whose serializer() returns the shared EntitlementSnapshotDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder21 {
    public final KSerializer serializer() {
        return EntitlementSnapshotDtoSerializer.INSTANCE;
    }
}
