package com.elteto.app

/** Indicates whether an app tunnel is present for N2. */
internal class SelfVerifiedAppTunnelPresent(private val container: AppContainer) : () -> Boolean {
    /**
     * Asked of the container on every call, never remembered here.
     */
    override fun invoke(): Boolean = container.appTunnelPresentForN2()
}
