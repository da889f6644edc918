package app.session2

import app.billing.UploadStatus
import kotlinx.coroutines.delay

// Waits until [timestamp] is reached, lets the running status job finish, then starts the REQUESTED feedback.
private suspend fun RequestDelay(timestamp: Long?, owner: TrafficSession, source: String) {
    // A null or past timestamp skips the wait; due at 5000 with now 3000 waits 2000 ms.
    val dwellMs = (timestamp ?: 0L) - owner.currentTimeMillis()
    if (dwellMs > 0) kotlinx.coroutines.delay(dwellMs)
    owner.statusJob?.join()
    owner.startFeedback(UploadStatus.REQUESTED, source)
}
