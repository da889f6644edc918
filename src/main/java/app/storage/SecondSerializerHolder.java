/*
 * Returns the shared SecureSessionPlaintextSerializer instance, typed for SecureSessionPlaintext.
 */
package app.storage;

import kotlinx.serialization.KSerializer;

public final class SecondSerializerHolder {
    public final KSerializer<SecureSessionPlaintext> serializer() {
        return SecureSessionPlaintextSerializer.INSTANCE;
    }
}
