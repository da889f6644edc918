/*
 * Runs as a resumable coroutine body for a TunnelController and suspends at two points: first on
 * awaitConnectionReady, then on trafficSync.fetchState from the controller's appContext. The label
 * field records where to resume: 0 at the start, 1 after the readiness wait and 2 after the sync
 * fetch. connectionReady carries the readiness answer across the second suspension. Once both
 * results are in, it builds one HomeUiState copy with a localized notice. Only when the tunnel was
 * ready and traffic is not syncing does it also call connectManual. create makes a fresh instance
 * bound to the same controller, and invoke starts that instance from label 0.
 */
package app.session2

import app.model.TrafficSyncState

/**
 * Waits for the tunnel, then checks whether bonus traffic has reached the account and either
 * reconnects or shows a notice explaining why it cannot yet.
 */
class BonusTrafficConfirmer(
    @JvmField val viewModel: TunnelController,
    completion: z6.c_2?,
) : B6.j_2(2, completion), J6.d_2 {
    /**
     * Holds the readiness result saved before the second suspension. Local variables do not
     * survive a resume at label 2, so this field is the only source of that value there.
     */
    @JvmField
    var connectionReady = false

    /**
     * Resume point: 0 before any work, 1 while awaiting readiness and 2 while awaiting the sync
     * state. Any other value makes invokeSuspend throw IllegalStateException.
     */
    @JvmField
    var label = 0

    override fun create(value: Any?, completion: z6.c_2): z6.c_2 {
        return BonusTrafficConfirmer(viewModel, completion)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as U6.B_2, p2 as z6.c_2) as BonusTrafficConfirmer).invokeSuspend(v6.D_2.a)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = A6.a_2.COROUTINE_SUSPENDED
        val controller = viewModel
        val ready: Boolean
        val syncResult: Any?
        if (label == 2) {
            ready = connectionReady
            app.update.X4_2.c(result)
            syncResult = result
        } else {
            val readyResult: Any?
            when (label) {
                0 -> {
                    app.update.X4_2.c(result)
                    // Set before the call so that, if the call suspends, the next resume enters
                    // branch 1 with the readiness value as result.
                    label = 1
                    val trackedStates = TunnelController.trackedStates
                    readyResult = controller.awaitConnectionReady(this)
                    if (readyResult === suspended) {
                        return suspended
                    }
                }
                1 -> {
                    app.update.X4_2.c(result)
                    readyResult = result
                }
                else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            // Both the immediate path and the resumed path arrive here. A result that is not a
            // Boolean fails this cast with ClassCastException.
            ready = readyResult as Boolean
            val trafficSync = controller.appContext.trafficSync
            // Stored in the field before the second suspension, because the local copy is lost if
            // fetchState suspends.
            connectionReady = ready
            label = 2
            syncResult = trafficSync.fetchState(this)
            if (syncResult === suspended) {
                return suspended
            }
        }
        val syncing = (syncResult as TrafficSyncState).isSyncing()
        val unit = v6.D_2.a
        // Only ready=true with syncing=false reconnects. ready=true with syncing=true gets the
        // still-syncing notice, and so does ready=false with syncing=true, because the second
        // branch looks only at syncing. ready=false with syncing=false gets the unable-to-confirm
        // notice.
        if (ready && !syncing) {
            val uiState = controller.uiState
            val current = uiState.value as HomeUiState
            val style = NoticeStyle.DEFAULT
            // LocalizedText.select picks the notice text from five language variants using
            // controller.language. NoticeStyle.DEFAULT is passed in as the style, and every other
            // argument is a fixed value.
            val updated = HomeUiState.copyWith(current, null, false, false, false, null, false, false, false, false, false, false, false, false,
                    false, null, null, null, null, null, null, null, false, null, null, false, false, false, null, 0,
                    false, false, false, null, false, false, false,
                    LocalizedText.select(controller.language, "Bonus traffic applied. Reconnecting...",
                    "\u062a\u0645\u062a \u0625\u0636\u0627\u0641\u0629 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u0627\u0644\u0625\u0636\u0627\u0641\u064a\u0629. \u062c\u0627\u0631\u064d \u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0627\u062a\u0635\u0627\u0644...",
                    "\u8d60\u9001\u6d41\u91cf\u5df2\u5230\u8d26\uff0c\u6b63\u5728\u91cd\u65b0\u8fde\u63a5...",
                    "\u062a\u0631\u0627\u0641\u06cc\u06a9 \u062c\u0627\u06cc\u0632\u0647 \u0627\u0639\u0645\u0627\u0644 \u0634\u062f. \u062f\u0631 \u062d\u0627\u0644 \u0627\u062a\u0635\u0627\u0644 \u0645\u062c\u062f\u062f...",
                    "Bonus trafik uyguland\u0131. Yeniden ba\u011flan\u0131l\u0131yor..."), null, null, false, null,
                    false, false, false, false, null, null, false, null, false, false, false, false, null, style, null,
                    null, null, false, null, null, null, null, -1, -8684017)
            uiState.k(null, updated)
            // The notice is handed over before connectManual is called. The coroutine then returns
            // Unit without waiting for the reconnect.
            controller.connectManual(false, false)
            return unit
        }
        val uiState = controller.uiState
        // Reached whenever the reconnect condition fails. No reconnect is started, and only the
        // message text changes with syncing.
        val updated = HomeUiState.copyWith(uiState.value as HomeUiState, null, false, false, false, null, false, false, false, false, false, false,
                false, false, false, null, null, null, null, null, null, null, false, null, null, false, false, false,
                null, 0, false, false, false, null, false, false, false, null, null, null, false, null, false, false,
                false, false, null, null, false,
                if (syncing) LocalizedText.select(controller.language, "Bonus traffic is still syncing on this account. Try again in a moment.",
                "\u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u0627\u0644\u0625\u0636\u0627\u0641\u064a\u0629 \u0645\u0627 \u0632\u0627\u0644\u062a \u0642\u064a\u062f \u0627\u0644\u0645\u0632\u0627\u0645\u0646\u0629 \u0639\u0644\u0649 \u0647\u0630\u0627 \u0627\u0644\u062d\u0633\u0627\u0628. \u062d\u0627\u0648\u0644 \u0645\u062c\u062f\u062f\u064b\u0627 \u0628\u0639\u062f \u0642\u0644\u064a\u0644.",
                "\u8d60\u9001\u6d41\u91cf\u4ecd\u5728\u8be5\u8d26\u6237\u4e0a\u540c\u6b65\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002",
                "\u062a\u0631\u0627\u0641\u06cc\u06a9 \u062c\u0627\u06cc\u0632\u0647 \u0647\u0646\u0648\u0632 \u0631\u0648\u06cc \u0627\u06cc\u0646 \u062d\u0633\u0627\u0628 \u062f\u0631 \u062d\u0627\u0644 \u0647\u0645\u06af\u0627\u0645\u200c\u0633\u0627\u0632\u06cc \u0627\u0633\u062a. \u06a9\u0645\u06cc \u0628\u0639\u062f \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
                "Bonus trafik bu hesapta h\u00e2l\u00e2 e\u015fitleniyor. Birazdan tekrar deneyin.")
                else LocalizedText.select(controller.language, "Unable to confirm bonus traffic yet. Check your connection and retry.",
                "\u062a\u0639\u0630\u0631 \u062a\u0623\u0643\u064a\u062f \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u0627\u0644\u0625\u0636\u0627\u0641\u064a\u0629 \u062d\u062a\u0649 \u0627\u0644\u0622\u0646. \u062a\u062d\u0642\u0651\u0642 \u0645\u0646 \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0648\u0623\u0639\u062f \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629.",
                "\u6682\u65f6\u65e0\u6cd5\u786e\u8ba4\u8d60\u9001\u6d41\u91cf\uff0c\u8bf7\u68c0\u67e5\u8fde\u63a5\u540e\u91cd\u8bd5\u3002",
                "\u0647\u0646\u0648\u0632 \u0627\u0645\u06a9\u0627\u0646 \u062a\u0623\u06cc\u06cc\u062f \u062a\u0631\u0627\u0641\u06cc\u06a9 \u062c\u0627\u06cc\u0632\u0647 \u0646\u06cc\u0633\u062a. \u0627\u062a\u0635\u0627\u0644 \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
                "Bonus trafik hen\u00fcz do\u011frulanam\u0131yor. Ba\u011flant\u0131n\u0131z\u0131 kontrol edip yeniden deneyin."),
                false, false, false, false, null, null, null, null, null, false, null, null, null, null, -1, -655361)
        uiState.k(null, updated)
        return unit
    }
}
