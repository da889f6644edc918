/*
 * Serializable ad-session record where only sessionId is required and every other field defaults
 * to null when absent from the input.
 */
package app.model

@kotlinx.serialization.Serializable
data class BoostAdSession(
  val sessionId: kotlin.String,
  val status: kotlin.String? = null,
  val periodId: kotlin.String? = null,
  val expiresAtMillis: kotlin.Long? = null,
  val settleDeadlineMillis: kotlin.Long? = null,
  val grantId: kotlin.String? = null,
) {
  public companion object {
  }
}
