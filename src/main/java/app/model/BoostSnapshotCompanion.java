/*
 * Returns the shared BoostSnapshotSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class BoostSnapshotCompanion {
   public final KSerializer serializer() {
      return BoostSnapshotSerializer.INSTANCE;
   }
}
