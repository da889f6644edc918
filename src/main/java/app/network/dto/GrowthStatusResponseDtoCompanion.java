package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class GrowthStatusResponseDtoCompanion {
    public final KSerializer serializer() {
        // This returns the shared serializer singleton held in its INSTANCE field.
        return GrowthStatusResponseDtoSerializer.INSTANCE;
    }
}
