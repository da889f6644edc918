/*
 * Reads the lazily created serializer in DisconnectClassification.serializerLazy and casts it to
 * KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class DisconnectClassificationCompanion {
   public final KSerializer serializer() {
      return (KSerializer)DisconnectClassification.serializerLazy.getValue();
   }
}
