package app.billing

/**
 * One crypto checkout option for a plan.
 */
internal data class CryptoOption(
    val variant: String,
    val planId: String,
    val durationDays: Int,
    val unitAmount: Long,
    val currency: String,
    val available: Boolean,
    val unavailableReason: String?,
    val minUsd: String?,
    val acceptedCurrencies: ArrayList<String>,
)
