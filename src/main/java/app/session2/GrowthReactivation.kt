/*
 * Marks a paywall trigger that carries an offer id and an entry source.
 */
package app.session2

data class GrowthReactivation(
    val offerId: String,
    val entrySource: EntrySource
) : PaywallTrigger
