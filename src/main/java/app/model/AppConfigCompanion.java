/*
 * Returns the shared AppConfigSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class AppConfigCompanion {
   public final KSerializer serializer() {
      return AppConfigSerializer.INSTANCE;
   }
}
