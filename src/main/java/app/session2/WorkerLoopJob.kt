/*
 * Calls loadReferralStatus once on the given worker, with no loop or retry.
 */
package app.session2

internal suspend fun workerLoopJob(worker: ReferralViewModel2): Unit {
    worker.loadReferralStatus()
}
