/*
 * Function value returning the container's current principal key, read fresh on each call.
 */
package com.elteto.app

class PrincipalKeyProvider(
  private val target: AppContainer,
) : () -> String {
  override fun invoke(): String = target.currentPrincipalKey()
}
