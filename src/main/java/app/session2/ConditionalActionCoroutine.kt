/*
 * Runs the action in the caller's scope only when the controller's stateFlow currently holds true.
 */
package app.session2

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.conditionalActionCoroutine(
    viewModel: TunnelController,
    action: suspend CoroutineScope.() -> Unit,
) {
    if (viewModel.stateFlow.value as Boolean) {
        action()
    }
}
