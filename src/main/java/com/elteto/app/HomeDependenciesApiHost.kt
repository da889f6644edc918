package com.elteto.app

/** Supplies the current API host from the container. */
internal class HomeDependenciesApiHost(private val container: AppContainer) : () -> String {
    /**
     * Reads the host on every call, so this never holds a stale value.
     */
    override fun invoke(): String = container.currentApiHost()
}
