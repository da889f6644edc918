/*
 * Executor that holds a submitted task until the activity's decor view next draws. execute stores
 * the task and then either invalidates the view or posts a kind 0 DispatchRunnable; onDraw runs
 * the stored task; run removes the draw listener. Only the latest task is held, so a second
 * execute before a draw replaces the first. The listener is removed once the fully-drawn tracker
 * reports done, or when a draw with no task comes after the ten-second deadline.
 */
package app.runtime

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import java.util.concurrent.Executor

class DrawListenerExecutor(val owner: HostActivity) : ViewTreeObserver.OnDrawListener, Runnable, Executor {
    var pendingTask: Runnable? = null
    val deadline: Long = SystemClock.uptimeMillis() + 10000
    var invalidationPending: Boolean = false

    fun registerOn(view: View) {
        if (invalidationPending) {
            return
        }
        invalidationPending = true
        view.viewTreeObserver.addOnDrawListener(this)
    }

    override fun onDraw() {
        val task = pendingTask
        if (task != null) {
            task.run()
            pendingTask = null
            val reporter = owner.lazyReporter.value as FullyDrawnTracker
            if (synchronized(reporter.lock) { reporter.fullyDrawnReported }) {
                invalidationPending = false
                owner.window.decorView.post(this)
            }
        } else if (SystemClock.uptimeMillis() > deadline) {
            invalidationPending = false
            owner.window.decorView.post(this)
        }
    }

    override fun run() {
        owner.window.decorView.viewTreeObserver.removeOnDrawListener(this)
    }

    override fun execute(runnable: Runnable) {
        pendingTask = runnable
        val view = owner.window.decorView
        if (invalidationPending) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                view.invalidate()
            } else {
                view.postInvalidate()
            }
        } else {
            // When no draw listener is registered, the task runs on the next animation frame
            // through the kind 0 branch of DispatchRunnable.
            view.postOnAnimation(DispatchRunnable(0, this))
        }
    }
}
