/*
 * Groups a distinct id, an optional anonymous id, an optional group map and two lists of values.
 */
package app.session

internal data class PendingFeatureFlagsRequest(
    val distinctId: String,
    val anonymousId: String?,
    val groups: Map<String, String>?,
    val internalOnFeatureFlags: List<Any>,
    val onFeatureFlags: List<Any>
)
