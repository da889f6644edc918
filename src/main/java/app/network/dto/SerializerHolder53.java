/*
 * Accessor whose serializer() returns the shared DiagnosticsUploadResponseDtoSerializer kotlinx
 * serializer.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder53 {
    public final KSerializer serializer() {
        return DiagnosticsUploadResponseDtoSerializer.INSTANCE;
    }
}
