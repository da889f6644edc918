/*
 * Suspends the caller until the container's token store returns from awaitWrite, with no other
 * effect.
 */
package app.session2

suspend fun AwaitReadyJob(
    container: AppContainer
) {
    container.tokenStore.awaitWrite()
}
