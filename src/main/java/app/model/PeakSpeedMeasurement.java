/*
 * Holds the warmup duration for a peak speed reading and rejects negative or NaN values at
 * construction. The stable window and display cap are constants, so equality, hashing and text
 * depend only on the warmup value.
 */
package app.model;

public final class PeakSpeedMeasurement {
   public final double warmupDurationSeconds;

   public PeakSpeedMeasurement(double warmupDurationSeconds) {
      this.warmupDurationSeconds = warmupDurationSeconds;
      boolean nonNegative;
      // NaN fails this comparison, so a NaN warmup also ends in the exception below.
      if (warmupDurationSeconds >= 0.0D) {
         nonNegative = true;
      } else {
         nonNegative = false;
      }

      int valid;
      if (nonNegative) {
         valid = 1;
      } else {
         valid = 0;
      }

      if (valid == 0) {
         throw new IllegalArgumentException("warmupDurationSeconds must be >= 0".toString());
      }
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof PeakSpeedMeasurement) {
            PeakSpeedMeasurement that = (PeakSpeedMeasurement)other;
            // stable window (0.8 s) and display cap (1000 Mbps) are fixed
            if (Double.compare(this.warmupDurationSeconds, that.warmupDurationSeconds) == 0 && Double.compare(0.8D, 0.8D) == 0 && Double.compare(1000.0D, 1000.0D) == 0) {
               return true;
            }

            return false;
         }

         return false;
      } else {
         return true;
      }
   }

   public int hashCode() {
      return (Double.hashCode(this.warmupDurationSeconds) * 31 + Double.hashCode(0.8D)) * 31 + Double.hashCode(1000.0D);
   }

   public String toString() {
      return "PeakSpeedMeasurement(warmupDurationSeconds=" + this.warmupDurationSeconds + ", stableWindowSeconds=0.8, displayCapMbps=1000.0)";
   }
}
