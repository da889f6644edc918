package app.session2

import kotlinx.coroutines.delay

/**
 * Suspends for [millis] milliseconds.
 */
internal suspend fun delayMillis(millis: Long) {
    // Throws CancellationException if the calling coroutine is cancelled while waiting.
    delay(millis)
}
