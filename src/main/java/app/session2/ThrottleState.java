package app.session2;

/** Synchronized timing state: a 2 s window starting at {@code windowOrigin}, a failure
 *  counter and a reset generation counter. */
public final class ThrottleState {

    public Long baseTime;

    public boolean active;

    public int failures;

    public long quietUntil;

    public Long pendingStart;

    public Long windowOrigin;

    public Long lastSent;

    public long offset;

    public int retryCount;

    public long backoffBase;

    public long nextDelay;

    public DownlinkWindowRestart lastError;

    public long generation;

    /** {@code baseTime} plus 15 s, or null when no base time is set */
    public synchronized Long getNextAllowedAt() {
        Long base = baseTime;
        // For example, baseTime 1000 gives 16000. A null base gives null.
        return base != null ? Long.valueOf(base + 15000L) : null;
    }

    /** Inside the window: {@code windowOrigin - offset} (at least 0); otherwise 0 */
    public synchronized long remainingBackoff(long now) {
        Long origin = windowOrigin;
        if (origin != null) {
            long start = origin;
            // The window includes both ends. With origin 5000, now from 5000 to 7000 counts and
            // 7001 does not.
            if (now >= start && now - start <= 2000L) {
                // The result does not depend on now. For example, origin 5000 with offset 6000
                // clamps to 0.
                long remaining = start - offset;
                return remaining >= 0L ? remaining : 0L;
            }
            return 0L;
        }
        return 0L;
    }

    public synchronized void decrementFailures(long now) {
        int next = failures - 1;
        // The counter never goes below 0. Each call also pushes quietUntil to now plus 2 s, even
        // at 0.
        failures = next < 0 ? 0 : next;
        quietUntil = now + 2000L;
    }

    public synchronized boolean isInWindow(long now) {
        Long origin = windowOrigin;
        return origin != null && now >= origin && now - origin <= 2000L;
    }

    /** Clears the pending and base timestamps. Unless {@code keepGeneration}, also bumps the
     * generation, records a "reset" event and clears {@code lastSent} and {@code windowOrigin}. */
    public synchronized void reset(boolean keepGeneration) {
        pendingStart = null;
        baseTime = null;
        active = false;

        if (!keepGeneration) {
            // The generation rises only on a full reset. The new value is stamped into the
            // recorded event.
            generation++;
            lastError = new DownlinkWindowRestart("reset", null, null, null, generation);
            lastSent = null;
            windowOrigin = null;
        }
    }
}
