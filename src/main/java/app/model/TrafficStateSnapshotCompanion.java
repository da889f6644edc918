/*
 * Returns the shared TrafficStateSnapshotSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class TrafficStateSnapshotCompanion {
   public final KSerializer serializer() {
      return TrafficStateSnapshotSerializer.INSTANCE;
   }
}
