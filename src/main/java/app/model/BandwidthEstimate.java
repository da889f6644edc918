/*
 * Mutable holder for one double value that callers read and overwrite directly.
 */
package app.model;

public final class BandwidthEstimate {
   public double value;
}
