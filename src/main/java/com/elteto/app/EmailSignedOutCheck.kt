/*
 * Suspend function value reporting whether AppContainer considers the email account signed out.
 */
package com.elteto.app

class EmailSignedOutCheck(
  private val target: AppContainer,
) : suspend () -> Boolean {
  override suspend fun invoke(): Boolean = target.emailAccountSignedOut()
}
