/*
 * Function value returning AppContainer.diagnosticsMeta, read afresh on every call.
 */
package com.elteto.app

class DiagnosticsMetaProvider(
  private val target: AppContainer,
) : () -> Map<String, Any?> {
  override fun invoke(): Map<String, Any?> = target.diagnosticsMeta()
}
