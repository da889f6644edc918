/*
 * Hands out PortalSessionRequestSerializer.INSTANCE through serializer(), for kotlinx
 * serialization.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class PortalSessionRequestCompanion {
    public final KSerializer serializer() {
        return PortalSessionRequestSerializer.INSTANCE;
    }
}
