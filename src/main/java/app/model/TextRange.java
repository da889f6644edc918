/*
 * Returns TextRangeSerializer.INSTANCE, the shared serializer object, typed as KSerializer.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class TextRange {
   public final KSerializer serializer() {
      return TextRangeSerializer.INSTANCE;
   }
}
