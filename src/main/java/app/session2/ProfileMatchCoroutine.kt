/*
 * Reports whether the given connect state equals ConnectState.Idle.
 */
package app.session2

import app.model.ConnectState
import kotlinx.coroutines.coroutineScope

class ProfileMatchCoroutine(
    private val value: ConnectState
) {
    suspend operator fun invoke(): Boolean = coroutineScope {
        value == ConnectState.Idle
    }
}
