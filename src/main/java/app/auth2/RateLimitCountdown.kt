package app.auth2

class RateLimitCountdown(private val waitSeconds: Int, private val viewModel: EmailAuthViewModel) {
    /**
     * Counts [waitSeconds] down one second at a time, pushing each tick into
     * [viewModel.uiState] as it goes, then clears it to 0.
     */
    suspend operator fun invoke() {
        // With 3, the UI shows 3, 2, 1 over about three seconds, then 0; zero or less goes
        // straight to 0.
        for (remaining in waitSeconds downTo 1) {
            viewModel.uiState.value = viewModel.uiState.value.copy(rateLimitSecondsRemaining = remaining)
            kotlinx.coroutines.delay(1_000)
        }
        viewModel.uiState.value = viewModel.uiState.value.copy(rateLimitSecondsRemaining = 0)
    }
}
