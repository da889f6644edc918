/*
 * Returns the shared BoostAdSessionSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class BoostAdSessionCompanion {
   public final KSerializer serializer() {
      return BoostAdSessionSerializer.INSTANCE;
   }
}
