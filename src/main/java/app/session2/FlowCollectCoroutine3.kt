package app.session2

/**
 * Collects the stage flow and processes changes using an action handler.
 */
suspend fun VpnViewModel.collectStageChanges() {
    // Suspends until the stage flow completes; every emitted stage goes to the handler.
    dependencies.accountRepository.stageFlow.collect(
        ViewModelActionHandler(this, 4)
    )
}
