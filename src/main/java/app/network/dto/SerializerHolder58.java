/*
 * Accessor whose serializer() returns the shared ModelSerializer58 kotlinx serializer instance.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder58 {
    public final KSerializer serializer() {
        return ModelSerializer58.INSTANCE;
    }
}
