/*
 * Holds one long whose volatile reads and writes are atomic and visible across threads.
 */
package app.session2;

public final class TimestampHolder {
    public volatile long timestamp;
}
