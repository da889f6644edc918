/*
 * Returns the shared DirectDownloadSerializer.INSTANCE, typed as a raw KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class DirectDownloadCompanion {
   public final KSerializer serializer() {
      return DirectDownloadSerializer.INSTANCE;
   }
}
