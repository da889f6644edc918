/*
 * Holds flags and last-seen markers tied to a principal and quota cycle; every field defaults to
 * null or false, so updates use copy.
 */
package app.session2

data class DirectConversionFrequencyState(
    val principalId: String? = null,
    val quotaCycleId: String? = null,
    val onboardingSoftShown: Boolean = false,
    val firstConnectionShown: Boolean = false,
    val warning80ShownInCurrentCycle: Boolean = false,
    val warning90ShownInCurrentCycle: Boolean = false,
    val lastObservedTrafficUsed: Long? = null,
    val lastExhaustedPromptStateVersion: Long? = null,
    val lastPromoExpiredMarker: String? = null,
)
