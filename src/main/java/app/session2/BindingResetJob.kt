package app.session2

class BindingResetJob(
    private val owner: BindingController,
    private val request: BindingRequest,
) {
    suspend operator fun invoke() {
        owner.awaitReady()
        // Nothing to reset when the binding could be restored.
        if (owner.restoreBinding(request)) return
        // The stored state is cleared before the empty UI state is published.
        owner.stateStore.write(null)
        owner.uiState.publish(BindingUiState())
    }
}
