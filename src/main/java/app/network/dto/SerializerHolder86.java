/*
 * Accessor whose serializer() returns the shared ModelSerializer86 kotlinx serializer instance.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder86 {
    public final KSerializer serializer() {
        return ModelSerializer86.INSTANCE;
    }
}
