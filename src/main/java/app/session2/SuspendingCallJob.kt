/*
 * Calls the controller's connector with the request, discarding the result and any exception.
 */
package app.session2

class SuspendingCallJob(
    private val client: PromoConnectionController,
    private val request: String,
) {
    suspend fun run() {
        runCatching { client.connector(request) }
    }
}
