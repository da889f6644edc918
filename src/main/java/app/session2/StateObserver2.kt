package app.session2

// Forwards every connection state to the view model; collecting a state flow never completes.
private suspend fun StateObserver2(viewModel: SessionViewModel): Nothing {
    // Collecting a state flow only ends by cancellation, so Nothing holds.
    viewModel.connectionRepository.state.collect(SessionStateCollector(viewModel, 3))
}
