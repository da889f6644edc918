/*
 * Immutable snapshot of a principal and three on/off flags.
 */
package app.session2

internal data class BoostRefreshReadiness(
    val principal: String?,
    val enabled: Boolean,
    val adsEnabled: Boolean,
    val foregroundInitialized: Boolean,
)
