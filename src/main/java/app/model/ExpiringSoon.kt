/*
 * Wraps a single expiry Instant with data-class equality, hashing and copy.
 */
package app.model

import java.time.Instant

data class ExpiringSoon (
    val expiresAt: Instant,
)
