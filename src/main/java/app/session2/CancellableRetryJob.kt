package app.session2

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun cancellableRetryJob(owner: PromoConnectionController, action: suspend () -> Unit) {
    owner.stateFlow.update { it.copy(busy = true) }
    try {
        action()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        // Failures other than cancellation are recorded in the state instead of being rethrown.
        owner.stateFlow.update { it.copy(error = PromoError.GENERIC) }
    } finally {
        // busy is reset on every exit, including cancellation.
        owner.stateFlow.update { it.copy(busy = false) }
    }
}
