/*
 * Reads the container's current API host on every call rather than once.
 */
package com.elteto.app

private class CurrentApiHostProvider(private val container: AppContainer) : Function0<String> {
    override fun invoke(): String = container.currentApiHost()
}
