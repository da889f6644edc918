/*
 * Delegates to finishing automatic selection at the deadline for this generation.
 */
package com.elteto.app

internal suspend fun ConnectionSessionCoordinator.awaitAutomaticSelectDeadline(
    generation: Long
) {
    finishAutomaticSelectionAtDeadline(generation)
}
