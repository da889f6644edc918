/*
 * Serializable reply about a sent email code; every field is optional.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class EmailCodeDispatch(
    val message: String? = null,
    val expiresInSeconds: Long? = null,
    val resendAtEpochMillis: Long? = null
)
