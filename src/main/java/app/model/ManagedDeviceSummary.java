/*
 * Immutable summary of a device list plus a count and a limit, with value equality over all three.
 */
package app.model;

import java.util.ArrayList;

public final class ManagedDeviceSummary {
   public final int deviceCount;
   public final ArrayList devices;
   public final int deviceLimit;

   /**
    * deviceCount is stored as passed and not derived from devices.size(), so the two can differ.
    */
   public ManagedDeviceSummary(ArrayList devices, int deviceCount, int deviceLimit) {
      this.devices = devices;
      this.deviceCount = deviceCount;
      this.deviceLimit = deviceLimit;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof ManagedDeviceSummary) {
            ManagedDeviceSummary that = (ManagedDeviceSummary)other;
            // The list is compared element by element via ArrayList.equals; devices must be
            // non-null here and in hashCode.
            if (!this.devices.equals(that.devices) || this.deviceCount != that.deviceCount || this.deviceLimit != that.deviceLimit) {
               return false;
            }
         } else {
            return false;
         }
      }

      return true;
   }

   public int hashCode() {
      return (this.devices.hashCode() * 31 + Integer.hashCode(this.deviceCount)) * 31 + Integer.hashCode(this.deviceLimit);
   }

   public String toString() {
      return "ManagedDeviceSummary(devices=" + this.devices + ", deviceCount=" + this.deviceCount + ", deviceLimit=" + this.deviceLimit + ")";
   }
}
