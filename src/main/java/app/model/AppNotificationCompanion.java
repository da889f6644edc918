/*
 * Returns the shared AppNotificationSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class AppNotificationCompanion {
   public final KSerializer serializer() {
      return AppNotificationSerializer.INSTANCE;
   }
}
