/*
 * After a delay, shows the soft notice of a running route search once the node's notice delay has
 * passed. It marks the notice visible in the clock state, flushes staging, and puts a status hint
 * chosen by search kind into the UI state.
 */
package app.session2

import kotlinx.coroutines.delay

class RouteSearchTimeoutJob(
    private val delayMillis: Long,
    private val owner: TunnelController,
) {
    suspend fun run() {
        delay(delayMillis)
        // Cleared before any check, so it is reset even when the job returns early.
        owner.disconnectJob2 = null
        val clock2 = owner.clock
        if (!clock2.state.isRunning) return
        val now = owner.repository.nowMillis()
        val node = clock2.node
        val start = clock2.extra
        if (node == null || start == null) return
        // The soft notice is shown once, after the node's notice delay has passed
        if (clock2.state.softNoticeVisible || now - start < node.softNoticeMillis) return
        val updatedSearch = clock2.state.copy(softNoticeVisible = true)
        clock2.state = updatedSearch
        owner.flushStaging()
        val current = owner.uiState.value
        // Automatic wins over formal when both are set; neither gives a fixed untranslated string.
        owner.uiState.value = current.copy(
            statusHint = if (updatedSearch.automatic) LocalizedStrings.selectByLanguage(
                owner.appContext,
                "Trying more routes…",
                "\u062c\u0627\u0631\u064d \u062a\u062c\u0631\u0628\u0629 \u0627\u0644\u0645\u0632\u064a\u062f \u0645\u0646 \u0627\u0644\u0645\u0633\u0627\u0631\u0627\u062a\u2026",
                "正在尝试更多线路…",
                "در حال امتحان مسیرهای بیشتر…",
                "Daha fazla rota deneniyor…",
            ) else if (updatedSearch.formal) LocalizedStrings.selectByLanguage(
                owner.appContext,
                "Still looking for an available free server...",
                "لا يزال البحث جاريًا عن خادم مجاني متاح...",
                "仍在寻找可用的免费节点…",
                "هنوز در حال یافتن سرور رایگان در دسترس...",
                "Hâlâ kullanılabilir ücretsiz sunucu aranıyor...",
            ) else "仍在按后端质量顺序验证共享节点，可随时停止。",
        )
    }
}
