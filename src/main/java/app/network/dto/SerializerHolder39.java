/*
 * Accessor whose serializer() returns the shared RoutingTemplateListResponseDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder39 {
    public final KSerializer serializer() {
        return RoutingTemplateListResponseDtoSerializer.INSTANCE;
    }
}
