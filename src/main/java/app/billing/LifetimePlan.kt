package app.billing

/**
 * One lifetime (one-time purchase) plan.
 */
internal data class LifetimePlan(
    val planId: String,
    val name: String,
    val nameI18n: Map<String, String>,
    val unitAmount: Long,
    val currency: String,
    val deviceLimit: Int?,
    val annualEquivalentYears: String?,
    val termsUrl: String?,
)
