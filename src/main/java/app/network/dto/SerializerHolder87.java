/*
 * Accessor whose serializer() returns the shared PlanDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder87 {
    public final KSerializer serializer() {
        return PlanDtoSerializer.INSTANCE;
    }
}
