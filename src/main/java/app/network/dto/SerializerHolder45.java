/*
 * Accessor whose serializer() returns the shared AutoSelectPlanDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder45 {
    public final KSerializer serializer() {
        return AutoSelectPlanDtoSerializer.INSTANCE;
    }
}
