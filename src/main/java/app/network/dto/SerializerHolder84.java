/*
 * Accessor whose serializer() returns the shared ModelSerializer84 kotlinx serializer instance.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder84 {
    public final KSerializer serializer() {
        return ModelSerializer84.INSTANCE;
    }
}
