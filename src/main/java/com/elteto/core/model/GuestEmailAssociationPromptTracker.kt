/*
 * Counts a guest's successful connections and uses GuestAuthPromptPolicy to decide when the
 * email-association prompt is due; the caller supplies the previous count and the last prompted
 * milestone.
 */
package com.elteto.core.model

object GuestEmailAssociationPromptTracker {
    fun afterSuccessfulConnection(
        isGuestEligible: Boolean,
        currentConnectionCount: Int,
        lastPromptedMilestone: Int?,
        policy: GuestAuthPromptPolicy = GuestAuthPromptPolicy(),
    ): GuestEmailAssociationPromptUpdate {
        // Ineligible users get their count and milestone back unchanged and no prompt.
        if (!isGuestEligible) {
            return GuestEmailAssociationPromptUpdate(
                updatedConnectionCount = currentConnectionCount,
                promptMilestone = lastPromptedMilestone,
                shouldShowPrompt = false,
            )
        }

        // With default milestones 10 and 20, count 9 becomes 10 at milestone 10; the prompt shows
        // unless 10 was last prompted.
        val updatedConnectionCount = currentConnectionCount + 1
        val promptMilestone = policy.currentMilestone(updatedConnectionCount)
        return GuestEmailAssociationPromptUpdate(
            updatedConnectionCount = updatedConnectionCount,
            promptMilestone = promptMilestone,
            shouldShowPrompt = policy.shouldPrompt(updatedConnectionCount, lastPromptedMilestone),
        )
    }

    fun dismissedMilestone(
        connectionCount: Int,
        policy: GuestAuthPromptPolicy = GuestAuthPromptPolicy(),
    ): Int? = policy.currentMilestone(connectionCount)
}
