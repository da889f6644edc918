package com.elteto.app

import kotlinx.coroutines.delay

// Waits four seconds before acknowledging the shown boost status.
internal suspend fun boostAcknowledgeDelay(onAcknowledge: () -> Unit) {
    // If the calling coroutine is cancelled during this delay, onAcknowledge never runs.
    delay(4_000L)
    onAcknowledge()
}
