/*
 * Mutable pair of long start and end values; nothing checks their order.
 */
package app.vpn;

public final class TimeWindow {
    public long start;
    public long end;
}
