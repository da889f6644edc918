/*
 * Returns the shared ProfileInfoSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class ProfileInfoCompanion {
   public final KSerializer serializer() {
      return ProfileInfoSerializer.INSTANCE;
   }
}
