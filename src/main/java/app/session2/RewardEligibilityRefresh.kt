/*
 * As a callback, refreshes reward eligibility for the exhausted-paywall entry source.
 */
package app.session2

/** 以额度耗尽付费墙为来源刷新奖励资格 */
private class RewardEligibilityRefresh(
    private val watcher: RewardedAdWatcher
) : () -> Unit {
    override fun invoke() {
        watcher.viewModel.updateFromSource(RewardEntrySource.EXHAUSTED_PAYWALL)
    }
}
