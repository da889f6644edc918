/*
 * Accessor whose serializer() returns the shared RoutingTemplateRuleDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder48 {
    public final KSerializer serializer() {
        return RoutingTemplateRuleDtoSerializer.INSTANCE;
    }
}
