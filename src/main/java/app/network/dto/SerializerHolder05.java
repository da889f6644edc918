/*
 * Accessor whose serializer() returns the shared ModelSerializer05 kotlinx serializer instance.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder05 {
    public final KSerializer serializer() {
        return ModelSerializer05.INSTANCE;
    }
}
