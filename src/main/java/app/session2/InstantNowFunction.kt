/*
 * Exposes Instant.now through one shared Function0 instance that can be passed as a clock.
 */
package app.session2

import java.time.Instant

internal class InstantNowFunction private constructor() : kotlin.jvm.functions.Function0<Instant> {
    override fun invoke(): Instant = Instant.now()

    companion object {
        val NOW = InstantNowFunction()
    }
}
