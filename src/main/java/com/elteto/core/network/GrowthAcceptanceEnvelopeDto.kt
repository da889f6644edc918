/*
 * Carries a versioned envelope of string fields through kotlinx.serialization, mapping snake_case
 * JSON keys onto camelCase properties.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails on any missing key; alg and aad use their own names
 * as keys.
 */
@Serializable
data class GrowthAcceptanceEnvelopeDto(
    @SerialName("schema_version") val schemaVersion: Int,
    val alg: String,
    @SerialName("wrapped_key_base64") val wrappedKeyBase64: String,
    @SerialName("gcm_nonce_base64") val gcmNonceBase64: String,
    @SerialName("ciphertext_base64") val ciphertextBase64: String,
    val aad: String,
    @SerialName("ciphertext_sha256") val ciphertextSha256: String,
)
