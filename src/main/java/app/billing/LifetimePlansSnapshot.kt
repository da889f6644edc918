/*
 * Pairs the card plan IDs with an optional lifetime plan, which is null when absent.
 */
package app.billing

internal data class LifetimePlansSnapshot(val cardPlanIds: List<String>, val lifetime: LifetimePlan?)
