/*
 * Turns a raw quality score into a display score and a RouteQuality label. The score is clamped to
 * 0..100; a boosted connection adds 8, capped at 100, to the shown number and is then labelled
 * from that raised score. Equality and hashing cover both derived values.
 */
package app.model;

import app.update.Clamp;

public final class ConnectionQualityPresentation {
   public final int displayScore;
   public final RouteQuality label;

   /**
    * Only the derived displayScore and label are kept; the raw score and boosted flag are not
    * stored.
    */
   public ConnectionQualityPresentation(int score, boolean boosted) {
      int clamped = Clamp.clamp(score, 0, 100);
      int displayScore = clamped;
      if (boosted) {
         displayScore = Math.min(clamped + 8, 100);
      }

      clamped = Clamp.clamp(score, 0, 100);
      RouteQuality label;
      if (boosted) {
         // boosted connections use lower thresholds
         score = Math.min(clamped + 8, 100);
         // Example: score 80 boosted becomes 88 and reads EXCELLENT, while unboosted 80 reads
         // VERY_GOOD; the upper bound 101 always holds because scores never exceed 100.
         if (82 <= score && score < 101) {
            label = RouteQuality.EXCELLENT;
         } else if (68 <= score && score < 82) {
            label = RouteQuality.VERY_GOOD;
         } else if (52 <= score && score < 68) {
            label = RouteQuality.GOOD;
         } else if (35 <= score && score < 52) {
            label = RouteQuality.FAIR;
         } else {
            // Anything under 35 lands here, including a negative raw score, which clamps to 0, or
            // 8 when boosted.
            label = RouteQuality.POOR;
         }
      } else {
         if (88 <= clamped && clamped < 101) {
            label = RouteQuality.EXCELLENT;
         } else if (76 <= clamped && clamped < 88) {
            label = RouteQuality.VERY_GOOD;
         } else if (58 <= clamped && clamped < 76) {
            label = RouteQuality.GOOD;
         } else if (35 <= clamped && clamped < 58) {
            label = RouteQuality.FAIR;
         } else {
            label = RouteQuality.POOR;
         }
      }

      this.displayScore = displayScore;
      this.label = label;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ConnectionQualityPresentation)) {
         return false;
      } else {
         ConnectionQualityPresentation that = (ConnectionQualityPresentation)other;
         if (this.displayScore != that.displayScore) {
            return false;
         } else {
            return this.label == that.label;
         }
      }
   }

   public int hashCode() {
      return Integer.hashCode(this.displayScore) * 31 + this.label.hashCode();
   }

   public String toString() {
      return "ConnectionQualityPresentation(displayScore=" + this.displayScore + ", label=" + this.label + ")";
   }
}
