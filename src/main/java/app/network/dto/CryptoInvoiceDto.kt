/*
 * Invoice data in which each field defaults to null, so any missing key decodes as null.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class CryptoInvoiceDto(
    val invoiceId: String? = null,
    val payUrl: String? = null,
    val status: String? = null,
    val expiresAt: String? = null,
    val grantEnd: String? = null,
)
