/*
 * Accessor whose serializer() returns the shared DiagnosticsRequestSerializer kotlinx serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder44 {
    public final KSerializer serializer() {
        return DiagnosticsRequestSerializer.INSTANCE;
    }
}
