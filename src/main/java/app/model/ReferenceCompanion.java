/*
 * Returns the shared ReferenceSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class ReferenceCompanion {
   public final KSerializer serializer() {
      return ReferenceSerializer.INSTANCE;
   }
}
