/*
 * Returns the shared StoredSessionSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class StoredSessionCompanion {
   public final KSerializer serializer() {
      return StoredSessionSerializer.INSTANCE;
   }
}
