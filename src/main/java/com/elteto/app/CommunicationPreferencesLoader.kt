/*
 * Exposes GrowthRepository.getCommunicationPreferences as a no-argument suspend function value;
 * each invocation queries the repository again.
 */
package com.elteto.app

import com.elteto.core.data.GrowthRepository
import com.elteto.core.model.CommunicationPreferences

class CommunicationPreferencesLoader(
  private val target: GrowthRepository,
) : suspend () -> CommunicationPreferences {
  override suspend fun invoke(): CommunicationPreferences = target.getCommunicationPreferences()
}
