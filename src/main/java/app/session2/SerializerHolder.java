/*
 * Returns ProbeDiagnosticRecordSerializer.INSTANCE on every call to serializer.
 */
package app.session2;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder {
    public final KSerializer serializer() {
        return ProbeDiagnosticRecordSerializer.INSTANCE;
    }
}
