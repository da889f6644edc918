/*
 * Returns the shared BoostFirstExperienceSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class BoostFirstExperienceCompanion {
   public final KSerializer serializer() {
      return BoostFirstExperienceSerializer.INSTANCE;
   }
}
