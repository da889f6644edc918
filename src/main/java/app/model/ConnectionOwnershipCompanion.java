/*
 * Reads the lazily created serializer in ConnectionOwnership.serializerLazy and casts it to
 * KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class ConnectionOwnershipCompanion {
   public final KSerializer serializer() {
      return (KSerializer)ConnectionOwnership.serializerLazy.getValue();
   }
}
