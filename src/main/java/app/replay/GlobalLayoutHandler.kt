/*
 * On each global layout pass, kind 0 marks the SnapshotState ready and drops a cached false
 * visibility so the next frame evaluates it again; any other kind calls G on the owning compose
 * view.
 */
package app.replay

import app.replay.state.SnapshotState

import android.view.ViewTreeObserver

import androidx.compose.ui.platform.AndroidComposeView

/**
 * Handles global layout changes for a view tree observer.
 */
class GlobalLayoutHandler(val kind: Int, val owner: Any) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        when (kind) {
            0 -> {
                val state = owner as SnapshotState
                state.ready = true
                if (state.cached == false) state.cached = null
                synchronized(state.lock) { }
            }
            else -> (owner as AndroidComposeView).G()
        }
    }
}
