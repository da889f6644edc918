/*
 * Calling run passes the stored payload to the coordinator's verifyOtp.
 */
package app.session2

class SubmitRequestJob(private val session: AccountDependencies, private val payload: String) {
    suspend fun run() {
        session.growthAcceptanceFlowCoordinator.verifyOtp(payload)
    }
}
