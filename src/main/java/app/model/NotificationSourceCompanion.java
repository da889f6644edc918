/*
 * Reads the lazily created serializer in NotificationSource.serializerLazy and casts it to
 * KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class NotificationSourceCompanion {
   public final KSerializer serializer() {
      return (KSerializer)NotificationSource.serializerLazy.getValue();
   }
}
