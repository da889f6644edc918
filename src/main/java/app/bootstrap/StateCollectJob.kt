/*
 * Restarts the controller's jobs on every value the network state flow emits.
 */
package app.bootstrap

class StateCollectJob(private val controller: BootstrapViewModel) {
    suspend fun run() {
        controller.dependencies.networkState.collect {
            controller.restartJobs()
        }
    }
}
