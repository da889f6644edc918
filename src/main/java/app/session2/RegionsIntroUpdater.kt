/*
 * After a refresh, a non-failed node on the regions or intro page advances the page to its step,
 * and then ensureJob runs.
 */
package app.session2

import app.model.VpnNodeUtils

private val RegionsIntroPages = arrayOf(
    DedicatedPage.REGIONS,
    DedicatedPage.INTRO,
)

internal suspend fun PromoConnectionController.updateRegionsIntro() {
    refresh()
    val nonBlockingState = stateFlow.value
    val node = nonBlockingState.node
    if (node != null && VpnNodeUtils.isNotFailed(node) && nonBlockingState.page in RegionsIntroPages) {
        while (true) {
            val current = stateFlow.value
            // compareAndSet retries on concurrent changes and keeps the other fields of the latest
            // state.
            if (stateFlow.compareAndSet(current, current.copy(page = stepFor(node)))) {
                ensureJob()
                return
            }
        }
    }
}
