/*
 * Serializable request body pairing a plan id with a crypto variant string.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class CryptoInvoiceRequestDto(
    val planId: String,
    val cryptoVariant: String
)
