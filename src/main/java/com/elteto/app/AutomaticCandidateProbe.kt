/*
 * Probes one auto-select candidate through dependencies, bounded by the plan's parallel-probe
 * timeout, and returns the Boolean verdict.
 */
package com.elteto.app

import com.elteto.core.model.AutoSelectPlan
import com.elteto.core.model.AutoSelectProbe

internal suspend fun ConnectionSessionCoordinator.probeAutomaticCandidate(
    target: AutoSelectProbe,
    plan: AutoSelectPlan
): Boolean = dependencies.autoSelectProbe(target, plan.parallelProbe.timeoutMillis)
