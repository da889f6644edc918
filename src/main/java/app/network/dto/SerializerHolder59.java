/*
 * Accessor whose serializer() returns the shared ModelSerializer59 kotlinx serializer instance.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder59 {
    public final KSerializer serializer() {
        return ModelSerializer59.INSTANCE;
    }
}
