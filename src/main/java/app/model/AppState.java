/*
 * Returns DiagnosticsRequestSerializer.INSTANCE, the shared serializer object, typed as
 * KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class AppState {
   public final KSerializer serializer() {
      return DiagnosticsRequestSerializer.INSTANCE;
   }
}
