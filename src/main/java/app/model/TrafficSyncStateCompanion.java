/*
 * Returns the shared TrafficSyncStateSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class TrafficSyncStateCompanion {
   public final KSerializer serializer() {
      return TrafficSyncStateSerializer.INSTANCE;
   }
}
