/*
 * Accessor whose serializer() returns the shared ModelSerializer03 kotlinx serializer instance.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder03 {
    public final KSerializer serializer() {
        return ModelSerializer03.INSTANCE;
    }
}
