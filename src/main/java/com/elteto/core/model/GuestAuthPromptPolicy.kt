package com.elteto.core.model

/**
 * Pure policy class for guest-to-sign-in conversion prompts.
 *
 * @param milestones List of successful connection counts at which to prompt.
 */
class GuestAuthPromptPolicy(
    milestones: List<Int> = listOf(10, 20),
) {
    /**
     * Sorting lets lastOrNull find the highest reached milestone whatever order the caller passes.
     */
    private val sortedMilestones: List<Int> = milestones.sorted()

    /**
     * Determine if the user should be shown the auth prompt sheet.
     *
     * @param connectionCount The current number of successful connections.
     * @param lastPromptedMilestone The milestone for which the user was last prompted.
     * @return `true` if a milestone has been reached and it differs from [lastPromptedMilestone].
     */
    fun shouldPrompt(connectionCount: Int, lastPromptedMilestone: Int?): Boolean {
        val current = currentMilestone(connectionCount) ?: return false
        // Past the last milestone the value stays put, so there is no further prompt once it is
        // recorded.
        return current != lastPromptedMilestone
    }

    /**
     * Returns the highest milestone that [connectionCount] has reached, or `null`.
     */
    fun currentMilestone(connectionCount: Int): Int? {
        // With milestones 10 and 20: count 9 gives null, 15 gives 10, 25 gives 20.
        return sortedMilestones.lastOrNull { connectionCount >= it }
    }
}
