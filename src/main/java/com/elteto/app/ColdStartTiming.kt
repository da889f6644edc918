package com.elteto.app

import android.os.SystemClock
import android.util.Log

/**
 * Замер холодного старта: собирает отметки в [ColdStartTimeline] и пишет готовый
 * отчёт в logcat с тегом `EltetoColdStart`.
 *
 * - `t0 = Process.getStartUptimeMillis()` — момент старта процесса.
 * - `t1`/`t2` — начало и конец анимации заставки.
 * - `t3` — первый кадр главного экрана.
 */
object ColdStartTiming {
    private const val TAG = "EltetoColdStart"

    /**
     * Marks use SystemClock.uptimeMillis, the same uptime base as getStartUptimeMillis, so their
     * differences are valid durations.
     */
    private val timeline by lazy {
        ColdStartTimeline(processStart = android.os.Process.getStartUptimeMillis())
    }

    /** Решение, показывается ли заставка в этом запуске. */
    fun splashDecided(plays: Boolean) = record { timeline.splashDecided(plays) }

    /** Начало анимации заставки. */
    fun animationStarted() = record {
        timeline.animationStarted(SystemClock.uptimeMillis())
        // The start of the animation never completes a report, so this step returns null.
        null
    }

    /** Конец анимации заставки. */
    fun animationFinished() = record {
        timeline.animationFinished(SystemClock.uptimeMillis())
    }

    /** t3: первый кадр главного экрана. Однократно. */
    fun homeDrawn() {
        // Later calls skip reading the clock; the timeline would ignore their value anyway.
        if (!homeFramePosted) {
            homeFramePosted = true
            record { timeline.homeDrawn(SystemClock.uptimeMillis()) }
        }
    }

    private var homeFramePosted = false

    private fun record(step: () -> ColdStartReport?) {
        // Only a completed report is logged; null results write nothing.
        step()?.let { Log.i(TAG, it.logLine()) }
    }
}
