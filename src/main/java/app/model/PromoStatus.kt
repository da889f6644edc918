/*
 * Serializable pair of an optional active-promo state and a pending summary, each null when
 * absent.
 */
package app.model

@kotlinx.serialization.Serializable
data class PromoStatus(
  val activePromo: app.model.PromoActiveState? = null,
  val pendingSummary: app.model.PromoPendingSummary? = null,
) {
  public companion object {
  }
}
