/*
 * Wraps AndroidAutoSelectProbe.probe as a suspend function value; the probe and millisecond
 * timeout pass straight through.
 */
package com.elteto.app

import com.elteto.core.model.AutoSelectProbe
import com.elteto.core.network.AndroidAutoSelectProbe

class AutoSelectProbeFunction(
  private val target: AndroidAutoSelectProbe,
) : suspend (AutoSelectProbe, Long) -> Boolean {
  override suspend fun invoke(probe: AutoSelectProbe, timeoutMillis: Long): Boolean = target.probe(probe, timeoutMillis)
}
