/*
 * Asks the view model's repository to upload its remote items.
 */
package app.session2

internal suspend fun waitForReadyJob(viewModel: PullRefreshViewModel) {
    viewModel.repository.uploadRemoteItems()
}
