/*
 * None of the seven fields has a default, so decoding fails if any of them is absent from the
 * input.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class GrowthAcceptanceEnvelopeDto(
    val schemaVersion: Int,
    val alg: String,
    val wrappedKeyBase64: String,
    val gcmNonceBase64: String,
    val ciphertextBase64: String,
    val aad: String,
    val ciphertextSha256: String,
)
