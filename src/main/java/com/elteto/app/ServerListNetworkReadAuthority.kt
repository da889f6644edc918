package com.elteto.app

/** Resolves the current network read authority from the container. */
internal class ServerListNetworkReadAuthority(private val container: AppContainer) :
    () -> Any? {
    /**
     * Untyped result; a null from the container passes through unchanged.
     */
    override fun invoke(): Any? = container.networkReadAuthority()
}
