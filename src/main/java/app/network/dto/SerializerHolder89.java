/*
 * Accessor whose serializer() returns the shared DirectPlanDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder89 {
    public final KSerializer serializer() {
        return DirectPlanDtoSerializer.INSTANCE;
    }
}
