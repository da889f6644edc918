/*
 * Returns the shared SpeedTestResultSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class SpeedTestResultCompanion {
   public final KSerializer serializer() {
      return SpeedTestResultSerializer.INSTANCE;
   }
}
