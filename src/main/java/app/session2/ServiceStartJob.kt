/*
 * Delegates the run to the owner's refresh, suspending until it returns.
 */
package app.session2

class ServiceStartJob(private val owner: DelayedRefresh) {

    suspend fun run() {
        owner.refresh()
    }
}
