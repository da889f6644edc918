/*
 * A checkout result that carries the attempt and an optional retry delay in seconds.
 */
package app.billing

internal data class RateLimited(
    val attempt: DirectCheckoutAttempt,
    val retryAfterSeconds: Long?
) : CheckoutResult
