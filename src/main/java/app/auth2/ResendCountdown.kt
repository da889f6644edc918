package app.auth2

class ResendCountdown(private val cooldownSeconds: Int, private val viewModel: EmailAuthViewModel) {
    /**
     * Counts [cooldownSeconds] down one second at a time, pushing each tick into
     * [viewModel.uiState] as it goes, then clears it to 0.
     */
    suspend operator fun invoke() {
        for (remaining in cooldownSeconds downTo 1) {
            // Each tick copies the latest state, so other fields changed during the cooldown are
            // kept.
            viewModel.uiState.value = viewModel.uiState.value.copy(resendSecondsRemaining = remaining)
            kotlinx.coroutines.delay(1_000)
        }
        viewModel.uiState.value = viewModel.uiState.value.copy(resendSecondsRemaining = 0)
    }
}
