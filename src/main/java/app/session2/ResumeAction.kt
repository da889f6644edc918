/*
 * Wraps a suspend lambda and runs it in the caller's coroutine.
 */
package app.session2

import kotlinx.coroutines.CoroutineScope

internal class ResumeAction(
  private val action: suspend () -> Unit,
) {
  suspend operator fun invoke(scope: CoroutineScope) = action()
}
