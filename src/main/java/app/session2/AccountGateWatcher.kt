/*
 * Triggers an authority refresh on the auth model only when the account gate is fully open,
 * reading every input from shared Compose state at the moment run is called.
 */
package app.session2

import androidx.compose.runtime.MutableState
import app.model.AccountSource
import app.model.Authenticated

internal class AccountGateWatcher(
    private val model: AuthContext,
    private val modeState: MutableState<AccountState2>,
    private val accountFlag: MutableState<Boolean?>,
    private val cachedFlag: MutableState<Boolean?>,
    private val accessState: MutableState<AccountSource>,
) {
    suspend fun run() {
        // A null flag fails its check the same way false does, so both flags must be explicitly
        // true.
        if (modeState.value == AccountState2.ACCOUNT &&
            accountFlag.value == true &&
            cachedFlag.value == true &&
            accessState.value is Authenticated &&
            model.stateFlow.value.stage == ClaimStatus.IDLE
        ) {
            model.refreshAuthority(false)
        }
    }
}
