/*
 * Returns the shared PassiveServerLatencySnapshotSerializer.INSTANCE, typed as a raw KSerializer
 * object.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class PassiveServerLatencySnapshotCompanion {
   public final KSerializer serializer() {
      return PassiveServerLatencySnapshotSerializer.INSTANCE;
   }
}
