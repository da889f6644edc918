/*
 * Hands out TrafficStateDtoSerializer.INSTANCE through serializer(), for kotlinx serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class TrafficStateDtoCompanion {
    public final KSerializer serializer() {
        return TrafficStateDtoSerializer.INSTANCE;
    }
}
