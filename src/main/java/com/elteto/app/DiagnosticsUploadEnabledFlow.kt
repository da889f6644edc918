/*
 * Derives a Boolean flow of the diagnostics upload flag from a nullable AppConfig flow; each
 * collect re-collects upstream through DiagnosticsUploadEnabledCollector.
 */
package com.elteto.app

import com.elteto.core.model.AppConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DiagnosticsUploadEnabledFlow(
  private val upstream: Flow<AppConfig?>,
) : Flow<Boolean> {
  override suspend fun collect(collector: FlowCollector<Boolean>) {
    upstream.collect(DiagnosticsUploadEnabledCollector(collector))
  }
}
