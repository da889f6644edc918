/*
 * Carries an updated connection count, an optional prompt milestone and a show flag.
 */
package app.model

internal data class GuestEmailAssociationPromptUpdate(
    val updatedConnectionCount: Int,
    val promptMilestone: Int?,
    val shouldShowPrompt: Boolean
)
