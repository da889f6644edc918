/*
 * Holds a nullable rid together with a UTC instant, and equality compares both.
 */
package app.session2

import java.time.Instant

data class Fetch(val rid: String?, val utc: Instant)
