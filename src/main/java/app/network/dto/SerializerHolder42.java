/*
 * Accessor whose serializer() returns the shared MonetizationLifecycleSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder42 {
    public final KSerializer serializer() {
        return MonetizationLifecycleSerializer.INSTANCE;
    }
}
