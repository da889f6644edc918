/*
 * Reports whether the email account is signed out by delegating to the container.
 */
package com.elteto.app

internal class EmailAccountSignedOutCheck(private val container: AppContainer) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean = container.emailAccountSignedOut()
}
