/*
 * Returns the shared AuthoritativeAccessSnapshotSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class AuthoritativeAccessSnapshotCompanion {
   public final KSerializer serializer() {
      return AuthoritativeAccessSnapshotSerializer.INSTANCE;
   }
}
