/*
 * Returns the shared UserSummarySerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class UserSummaryCompanion {
   public final KSerializer serializer() {
      return UserSummarySerializer.INSTANCE;
   }
}
