/*
 * Accessor whose serializer() returns the shared MonetizationPaywallDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder51 {
    public final KSerializer serializer() {
        return MonetizationPaywallDtoSerializer.INSTANCE;
    }
}
