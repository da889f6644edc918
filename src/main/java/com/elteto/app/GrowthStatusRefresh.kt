/*
 * Suspend function value that asks GrowthRepository to refresh status and returns the resulting
 * GrowthStatus.
 */
package com.elteto.app

import com.elteto.core.data.GrowthRepository
import com.elteto.core.model.GrowthStatus

class GrowthStatusRefresh(
  private val target: GrowthRepository,
) : suspend () -> GrowthStatus {
  override suspend fun invoke(): GrowthStatus = target.refreshStatus()
}
