/*
 * Accessor whose serializer() returns the shared ModelSerializer74 kotlinx serializer instance.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder74 {
    public final KSerializer serializer() {
        return ModelSerializer74.INSTANCE;
    }
}
