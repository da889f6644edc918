/*
 * Accessor whose serializer() returns the shared DirectPlanListResponseDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder98 {
    public final KSerializer serializer() {
        return DirectPlanListResponseDtoSerializer.INSTANCE;
    }
}
