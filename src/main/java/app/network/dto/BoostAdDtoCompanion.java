/*
 * Hands out BoostAdDtoSerializer.INSTANCE through serializer(), for kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class BoostAdDtoCompanion {
    public final KSerializer serializer() {
        return BoostAdDtoSerializer.INSTANCE;
    }
}
