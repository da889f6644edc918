/*
 * A value type grouping routing templates, the preferred protocol and the kill-switch setting.
 */
package app.session2

data class RoutingPreferenceSnapshot(
    val routingTemplates: List<String>,
    val preferredProtocol: String,
    val killSwitchEnabled: Boolean,
)
