/*
 * Accessor whose serializer() returns the shared RoutingTemplateDtoSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder30 {
    public final KSerializer serializer() {
        return RoutingTemplateDtoSerializer.INSTANCE;
    }
}
