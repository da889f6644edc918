/*
 * Returns the single shared IndependentNodeObservationSerializer instance as a KSerializer.
 */
package app.storage;

import kotlinx.serialization.KSerializer;

public final class FilterRuleSerializers {
    public final KSerializer serializer() {
        return IndependentNodeObservationSerializer.INSTANCE;
    }
}
