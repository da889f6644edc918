/*
 * Holds a direct-purchase authority's type, identifier and generation number together.
 */
package app.session2

internal data class DirectPurchaseAuthority(
  val type: String,
  val authorityId: String,
  val authGeneration: Long,
)
