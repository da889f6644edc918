/*
 * Presents DiagnosticJsonLog.segments as a plain function value returning the log's segment files.
 */
package com.elteto.app

import com.elteto.core.storage.DiagnosticJsonLog
import java.io.File

class DiagnosticSegmentsProvider(
  private val target: DiagnosticJsonLog,
) : () -> List<File> {
  override fun invoke(): List<File> = target.segments()
}
