package app.session2

/** Monotonic clock in milliseconds. */
fun monotonicMillis(): Long = System.nanoTime() / 1_000_000L

/** Holds a reference to [monotonicMillis]. */
object MonotonicClockRef {
    /**
     * nanoTime has no fixed origin, so values only make sense as differences.
     */
    val MONOTONIC_CLOCK: () -> Long = ::monotonicMillis
}
