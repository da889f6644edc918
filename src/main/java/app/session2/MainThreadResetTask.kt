package app.session2

import androidx.compose.runtime.withFrameNanos

internal suspend fun MainThreadResetTask(requester: f0.c_2) {
    // Wait for the next frame before asking the requester to act
    withFrameNanos { }
    // Any exception from the requester is discarded and never reaches the caller.
    runCatching { requester.a(null) }
}
