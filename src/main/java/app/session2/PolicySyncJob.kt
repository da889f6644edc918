/*
 * Job that runs the checkout view model's policy sync, passing null.
 */
package app.session2

class PolicySyncJob(
    private val service: CheckoutViewModel,
) {
    suspend fun run() {
        service.policySync.sync(null)
    }
}
