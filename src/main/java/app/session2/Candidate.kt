/*
 * Holds a node id with optional country and auto-connect candidate.
 */
package app.session2

import app.model.SharedNodeAutoConnectCandidate

internal data class Candidate(
    val nodeId: String,
    val countryCode: String?,
    val formalCandidate: SharedNodeAutoConnectCandidate?
)
