/*
 * Loads the VPN profile, then the referral status, sequentially in one suspend call.
 */
package app.session2

class TunnelStartupJob(
    private val service: VpnViewModel,
    private val reporter: ReferralViewModel2,
) {
    suspend fun run() {
        service.ensureProfileLoaded()
        reporter.loadReferralStatus()
    }
}
