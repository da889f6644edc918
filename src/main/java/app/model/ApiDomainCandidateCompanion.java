/*
 * Returns the shared ApiDomainCandidateSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class ApiDomainCandidateCompanion {
   public final KSerializer serializer() {
      return ApiDomainCandidateSerializer.INSTANCE;
   }
}
