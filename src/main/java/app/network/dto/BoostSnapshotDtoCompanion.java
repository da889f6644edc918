/*
 * Hands out BoostSnapshotDtoSerializer.INSTANCE through serializer(), for kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class BoostSnapshotDtoCompanion {
    public final KSerializer serializer() {
        return BoostSnapshotDtoSerializer.INSTANCE;
    }
}
