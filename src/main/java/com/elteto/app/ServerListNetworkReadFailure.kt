package com.elteto.app

/** Maps network read failures to a pair of presentation strings. */
internal class ServerListNetworkReadFailure(private val container: AppContainer) :
    suspend (Throwable) -> Pair<String, String> {
    /**
     * May suspend; the container picks both strings for each throwable.
     */
    override suspend fun invoke(e: Throwable): Pair<String, String> =
        container.networkReadFailurePresentation(e)
}
