/*
 * Exposes the container's current principal key as a no-argument function object.
 */
package com.elteto.app

private class WelcomeGiftPrincipalKeyReference(
    private val receiver: AppContainer,
) : () -> String {
    override fun invoke(): String = receiver.currentPrincipalKey()
}
