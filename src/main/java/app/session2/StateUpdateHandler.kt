/*
 * Applies one callback result to the account owner's state, with kind choosing the target. Kinds 0
 * to 2 set one of three toggles from a Boolean. Kind 3 returns a dispose callback, and kinds from
 * 4 upward clear a busy flag while storing a message.
 */
package app.session2

import app.effects.DisposeCallback
import kotlinx.coroutines.flow.update

class StateUpdateHandler(
    private val owner: AccountOwner,
    private val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? =
        when (kind) {
            0 -> {
                owner.updateToggles(first = value as Boolean)
                Unit
            }
            1 -> {
                owner.updateToggles(second = value as Boolean)
                Unit
            }
            2 -> {
                owner.updateToggles(third = value as Boolean)
                Unit
            }
            3 -> DisposeCallback(6, owner)
            4 -> {
                val message = value as String
                owner.state.update { it.copy(isActionRunning = false, errorMessage = message) }
            }
            5 -> owner.state.update { it.copy(isSyncingPreferences = false, errorMessage = value as String?) }
            // Any kind above 6 falls through to the request-pending branch, and a null value there
            // clears the earlier request error.
            6 -> owner.state.update { it.copy(pendingOperation = null, errorMessage = value as String?) }
            else -> owner.state.update { it.copy(isRequestPending = false, requestError = value as String?) }
        }
}
