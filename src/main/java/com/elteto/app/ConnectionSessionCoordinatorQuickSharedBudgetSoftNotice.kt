/*
 * After softNoticeMillis, shows a reassurance message if the quick shared-node test is still
 * running and the session confirms the notice is due. The wording differs for automatic, formal
 * and other runs.
 */
package com.elteto.app

import kotlinx.coroutines.delay

internal suspend fun ConnectionSessionCoordinator.runQuickSharedBudgetSoftNotice(softNoticeMillis: Long) {
    delay(softNoticeMillis)
    // Cleared before the checks, so the field stops referring to this job even on an early return.
    quickSharedSoftNoticeJob = null
    if (!sharedNodeQuickTestSession.state.isRunning) return
    if (!sharedNodeQuickTestSession.markSoftNoticeIfDue(dependencies.monotonicMillis())) {
        return
    }
    publishState()
    mutableUiState.value = mutableUiState.value.copy(
        inlineMessage = if (sharedNodeQuickTestSession.state.automatic) {
            localized(
                "Trying more routes…",
                "جارٍ تجربة المزيد من المسارات…",
                "正在尝试更多线路…",
                "در حال امتحان مسیرهای بیشتر…",
                "Daha fazla rota deneniyor…"
            )
        } else if (sharedNodeQuickTestSession.state.formal) {
            localized(
                "Still looking for an available free server...",
                "لا يزال البحث جاريًا عن خادم مجاني متاح...",
                "仍在寻找可用的免费节点…",
                "هنوز در حال یافتن سرور رایگان در دسترس...",
                "Hâlâ kullanılabilir ücretsiz sunucu aranıyor..."
            )
        } else {
            "仍在按后端质量顺序验证共享节点，可随时停止。"
        }
    )
}
