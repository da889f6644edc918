/*
 * Serializable routing template with a required id and name, optional display text and icons, a
 * rule list that defaults to empty, a PROXY default outbound and three flags that default to
 * false.
 */
package app.model

@kotlinx.serialization.Serializable
data class RoutingTemplate(
  val id: kotlin.String,
  val name: kotlin.String,
  val description: kotlin.String? = null,
  val icon: kotlin.String? = null,
  val rules: kotlin.collections.List<app.model.RoutingRule> = emptyList(),
  val defaultOutbound: app.model.OutboundType = app.model.OutboundType.PROXY,
  val displayName: kotlin.String? = null,
  val displayDescription: kotlin.String? = null,
  val effectSummary: kotlin.String? = null,
  val iconEmoji: kotlin.String? = null,
  val recommended: kotlin.Boolean = false,
  val displayHidden: kotlin.Boolean = false,
  val builtin: kotlin.Boolean = false,
) {
  public companion object {
    /**
     * Thirteen slots in property order; only rules at index 4 and defaultOutbound at index 5 carry
     * explicit serializers.
     */
    public val serializers: kotlin.Array<kotlinx.serialization.KSerializer<*>?> = arrayOf(null, null,
        null, null, kotlinx.serialization.builtins.ListSerializer(app.model.RoutingRuleSerializer),
        app.model.OutboundType.serializer(), null, null, null, null, null, null, null)
  }
}
