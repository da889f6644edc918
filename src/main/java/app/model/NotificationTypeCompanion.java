/*
 * Reads the lazily created serializer in NotificationType.serializerLazy, cast to KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class NotificationTypeCompanion {
   public final KSerializer serializer() {
      return (KSerializer)NotificationType.serializerLazy.getValue();
   }
}
