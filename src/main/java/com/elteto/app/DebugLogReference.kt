/*
 * Exposes HomeViewModel's debug logging as a callable object taking message strings.
 */
package com.elteto.app

internal class DebugLogReference(
    private val viewModel: HomeViewModel,
) {
    operator fun invoke(message: String) {
        viewModel.debugLog(message)
    }
}
