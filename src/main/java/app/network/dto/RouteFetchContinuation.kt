/*
 * Reports whether a candidate's base URL passes the resolver's reachability check.
 */
package app.network.dto

internal suspend fun BaseUrlResolver.fetchRoute(candidate: ApiBaseUrlCandidate): Boolean {
    return reachabilityChecker.isReachable(candidate.baseUrl)
}
