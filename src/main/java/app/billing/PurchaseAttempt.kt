/*
 * Pairs a crypto option with an idempotency key for one purchase attempt.
 */
package app.billing

data class CryptoPurchaseAttempt(
    val option: CryptoOption,
    val idempotencyKey: String,
)
