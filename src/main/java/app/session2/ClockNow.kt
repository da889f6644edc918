package app.session2

import java.time.Instant

/**
 * Lets a caller supply any Instant source in place of the system clock.
 */
fun interface ClockNow {
    operator fun invoke(): Instant
}

/** Reads the current instant from the system clock. */
val systemClockNow = ClockNow(Instant::now)
