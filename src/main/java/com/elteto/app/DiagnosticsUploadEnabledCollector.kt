/*
 * Forwards each AppConfig emission downstream as a Boolean; a null config emits false rather than
 * being skipped.
 */
package com.elteto.app

import com.elteto.core.model.AppConfig
import kotlinx.coroutines.flow.FlowCollector

class DiagnosticsUploadEnabledCollector(
  private val downstream: FlowCollector<Boolean>,
) : FlowCollector<AppConfig?> {
  override suspend fun emit(value: AppConfig?) {
    downstream.emit(value?.diagnosticsUploadEnabled == true)
  }
}
