/*
 * Outcome of one connection: new count, milestone reached, and whether to prompt.
 */
package com.elteto.core.model

data class GuestEmailAssociationPromptUpdate(
    val updatedConnectionCount: Int,
    val promptMilestone: Int?,
    val shouldShowPrompt: Boolean,
)
