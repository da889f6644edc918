/*
 * Immutable sample of elapsed seconds and total bytes, validated on construction and compared by
 * both values.
 */
package app.model;

public final class ThroughputCheckpoint {
   public final double elapsedSeconds;
   public final long totalBytes;

   /**
    * Fields are set before validation, but a failed check throws and no instance escapes.
    * elapsedSeconds is checked first, so with -1.0 seconds and -5 bytes the message names
    * elapsedSeconds; NaN also fails the >= test.
    */
   public ThroughputCheckpoint(double elapsedSeconds, long totalBytes) {
      this.elapsedSeconds = elapsedSeconds;
      this.totalBytes = totalBytes;
      boolean valid;
      if (elapsedSeconds >= 0.0D) {
         valid = true;
      } else {
         valid = false;
      }

      if (!valid) {
         throw new IllegalArgumentException("elapsedSeconds must be >= 0".toString());
      } else if (totalBytes < 0L) {
         throw new IllegalArgumentException("totalBytes must be >= 0".toString());
      }
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ThroughputCheckpoint)) {
         return false;
      } else {
         ThroughputCheckpoint that = (ThroughputCheckpoint)other;
         // Double.compare keeps 0.0 and -0.0 distinct, and -0.0 passes the constructor check.
         if (Double.compare(this.elapsedSeconds, that.elapsedSeconds) != 0) {
            return false;
         } else {
            return this.totalBytes == that.totalBytes;
         }
      }
   }

   public int hashCode() {
      return Double.hashCode(this.elapsedSeconds) * 31 + Long.hashCode(this.totalBytes);
   }

   public String toString() {
      return "ThroughputCheckpoint(elapsedSeconds=" + this.elapsedSeconds + ", totalBytes=" + this.totalBytes + ")";
   }
}
