/*
 * Function value handing each IndependentNodeObservation to
 * AppContainer.reportIndependentNodeObservation, synchronously and without suspending.
 */
package com.elteto.app

import com.elteto.core.storage.IndependentNodeObservation

class IndependentNodeObservationReporter(
  private val target: AppContainer,
) : (IndependentNodeObservation) -> Unit {
  override fun invoke(p1: IndependentNodeObservation) {
    target.reportIndependentNodeObservation(p1)
  }
}
