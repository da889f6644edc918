/*
 * Immutable snapshot of session state, app language and routing settings, including an optional
 * template id and the user's rule drafts.
 */
package app.session2

import app.model.AccountSource
import app.model.RoutingMode

data class RoutingStateSnapshot(
    val sessionState: AccountSource,
    val appLanguage: Language,
    val routingEnabled: Boolean,
    val routingMode: RoutingMode,
    val selectedRoutingTemplateId: String?,
    val routingUserRules: List<RoutingRuleDraft>,
)
