/*
 * Successful code request result: the issued code and an optional expiry.
 */
package app.billing

data class Success(
    val code: String,
    val expiresAt: String?,
) : CodeRequestResult
