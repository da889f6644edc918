/*
 * Bundles history, preferred protocol, feature toggles and network label for presentation.
 */
package app.session2

internal data class SpeedPresentationInputs(
  val history: List<Any>,
  val preferredProtocol: String,
  val dnsProtectionEnabled: Boolean,
  val speedTestEnabled: Boolean,
  val networkTypeLabel: String,
)
