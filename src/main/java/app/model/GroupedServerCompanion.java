/*
 * Returns the shared GroupedServerSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class GroupedServerCompanion {
   public final KSerializer serializer() {
      return GroupedServerSerializer.INSTANCE;
   }
}
