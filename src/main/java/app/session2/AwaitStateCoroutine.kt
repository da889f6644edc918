/*
 * Acquires the permission store instance, then returns its current state value.
 */
package app.session2

internal class AwaitStateCoroutine(
    private val value: AppContainer,
) {
    suspend fun run(): Any? {
        value.permissionStore.acquireInstance()
        return value.permissionStore.state
            .value
    }
}
