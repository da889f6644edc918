/*
 * Serializable record pairing an optional owner fingerprint with a set of grant ids, empty by
 * default.
 */
package app.storage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.elteto.core.storage.BoostLocalStore.ActivationAttempts")
data class ActivationAttempts(
    val ownerFingerprint: String?,
    val grantIds: Set<String> = emptySet()
)
