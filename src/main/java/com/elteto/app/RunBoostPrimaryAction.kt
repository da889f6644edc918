package com.elteto.app

import com.elteto.core.model.BoostHomePrimary
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

/**
 * Resolves a grant for [primary] and starts a Boost connection with it. Activation state is set
 * for the duration of the action and always cleared afterwards, even on failure.
 */
internal suspend fun ConnectionSessionCoordinator.runBoostPrimaryAction(
    boost: BoostCoordinator,
    authority: BoostCoordinator.OperationAuthority,
    primary: BoostHomePrimary,
    automaticIntent: Boolean,
    intentGeneration: Long,
) {
    boost.setActivating(true, authority)
    try {
        boost.clearMessage(authority)
        // Any other primary yields null, which skips the connection but still toggles activation.
        val grantId = when (primary) {
            is BoostHomePrimary.FirstExperience -> boost.claimFirstExperience()
            is BoostHomePrimary.Available -> primary.grantId
            is BoostHomePrimary.Active -> primary.grantId
            else -> null
        }
        if (grantId != null) {
            // Claiming a grant may suspend, so cancellation and authority are rechecked before
            // connecting, keeping a stale action from starting a connection.
            coroutineContext.ensureActive()
            boost.requireCurrentAuthority(authority)
            // A grant tried before, or running, starts its timer now: the card says so.
            if (boost.activationStartsTimer(grantId)) boost.showMessage(BoostMessage.SECOND_ACTIVATION_STARTS_TIMER)
            startBoostConnection(
                grantId = grantId,
                consumeFreeAllowance = false,
                automaticIntent = automaticIntent,
                expectedAutomaticIntentGeneration = intentGeneration,
            )
        }
    } finally {
        // Wrapped so a failure while clearing cannot replace an exception already thrown from the
        // try block.
        runCatching { boost.setActivating(false, authority) }
    }
}
