package com.elteto.app

import com.elteto.core.model.AutoSelectProbe
import com.elteto.core.network.AndroidAutoSelectProbe

class AutoSelectProbeFunction(
  private val target: AndroidAutoSelectProbe,
) : suspend (AutoSelectProbe, Long) -> Boolean {
  /**
   * Both arguments go through unchanged, in order: the probe, then the Long.
   */
  override suspend fun invoke(p1: AutoSelectProbe, p2: Long): Boolean = target.probe(p1, p2)
}
