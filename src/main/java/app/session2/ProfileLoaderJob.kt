/*
 * Suspending job that asks the view model to make sure its profile is loaded.
 */
package app.session2

internal suspend fun ProfileLoaderJob(viewModel: SpeedTestViewModel) {
    viewModel.ensureProfileLoaded()
}
