/*
 * Holds prompt flags and last-seen markers next to principal and quota cycle ids; every field
 * defaults to null or false, so a new instance records nothing.
 */
package com.elteto.app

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
