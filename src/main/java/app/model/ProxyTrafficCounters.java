/*
 * Immutable, @Serializable set of three long traffic counters with value equality. One constructor
 * takes the counters directly; the other rebuilds them from a presence mask and puts 0 in any
 * counter whose bit is clear.
 */
package app.model;

import kotlinx.serialization.Serializable;

@Serializable
public final class ProxyTrafficCounters {
   public static final ProxyTrafficCountersCompanion Companion = new ProxyTrafficCountersCompanion();
   public final long bytesReceived;
   public final long bytesSent;
   public final long connectionsOpened;

   /**
    * Bit 1 governs bytesSent, passed as value, bit 2 bytesReceived and bit 4 connectionsOpened;
    * value is reused as scratch for each field. Example: seenMask 5 keeps bytesSent and
    * connectionsOpened and zeroes bytesReceived.
    */
   public ProxyTrafficCounters(int seenMask, long value, long bytesReceived, long connectionsOpened) {
      if ((seenMask & 1) == 0) {
         value = 0L;
      }

      this.bytesSent = value;
      if ((seenMask & 2) == 0) {
         value = 0L;
      } else {
         value = bytesReceived;
      }

      this.bytesReceived = value;
      if ((seenMask & 4) == 0) {
         value = 0L;
      } else {
         value = connectionsOpened;
      }

      this.connectionsOpened = value;
   }

   /**
    * Argument order is bytesSent, bytesReceived, connectionsOpened; no range check is made, so
    * negative counts are stored as given.
    */
   public ProxyTrafficCounters(long bytesSent, long bytesReceived, long connectionsOpened) {
      this.bytesSent = bytesSent;
      this.bytesReceived = bytesReceived;
      this.connectionsOpened = connectionsOpened;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ProxyTrafficCounters)) {
         return false;
      } else {
         ProxyTrafficCounters that = (ProxyTrafficCounters)other;
         if (this.bytesSent != that.bytesSent) {
            return false;
         } else if (this.bytesReceived != that.bytesReceived) {
            return false;
         } else {
            return this.connectionsOpened == that.connectionsOpened;
         }
      }
   }

   public int hashCode() {
      return (Long.hashCode(this.bytesSent) * 31 + Long.hashCode(this.bytesReceived)) * 31 + Long.hashCode(this.connectionsOpened);
   }

   public String toString() {
      return "ProxyTrafficCounters(bytesSent=" + this.bytesSent + ", bytesReceived=" + this.bytesReceived + ", connectionsOpened=" + this.connectionsOpened + ")";
   }
}
