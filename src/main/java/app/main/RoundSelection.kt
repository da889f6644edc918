/*
 * True when one round has two successes, or when successes across all rounds reach two distinct
 * URLs.
 */
package app.main

import app.session2.ProbeTargetResult

fun hasTwoOrMoreSelected(rounds: List<List<ProbeTargetResult>>): Boolean =
    rounds.any { round -> round.count { it.success } >= 2 } ||
        rounds.flatten()
            .filter { it.success }
            .map { it.url }
            .distinct()
            .size >= 2
