/*
 * Returns EmailCodeVerifyRequestSerializer.INSTANCE as the kotlinx serializer on every
 * serializer() call.
 */
package app.network.dto;

import kotlinx.serialization.KSerializer;

public final class AuthPayloadsCompanion {
    public final KSerializer serializer() {
        return EmailCodeVerifyRequestSerializer.INSTANCE;
    }
}
