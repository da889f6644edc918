/*
 * Returns the shared AutoSelectCandidateSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class AutoSelectCandidateCompanion {
   public final KSerializer serializer() {
      return AutoSelectCandidateSerializer.INSTANCE;
   }
}
