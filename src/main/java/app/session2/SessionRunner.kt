/*
 * Records the given action marker in the container's dismiss store.
 */
package app.session2

class SessionRunner(
    private val session: AppContainer,
    private val request: ActionMarker,
) {
    suspend fun run() {
        session.dismissStore.record(request)
    }
}
