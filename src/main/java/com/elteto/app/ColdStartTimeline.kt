package com.elteto.app

import kotlin.math.max

/**
 * Машина состояний холодного старта. Отчёт выдаётся один раз — когда известно,
 * показывается ли заставка, нарисован первый кадр главного экрана и, если заставка
 * показывается, закончилась её анимация.
 */
class ColdStartTimeline(private val processStart: Long) {
    /**
     * Each mark keeps its first value; repeated calls never overwrite it.
     */
    private var splashPlays: Boolean? = null
    private var animationStart: Long? = null
    private var animationEnd: Long? = null
    private var homeFirstDrawn: Long? = null
    /**
     * Set when a report is returned, so every later call yields null and at most one report
     * exists.
     */
    private var reported = false

    fun splashDecided(plays: Boolean): ColdStartReport? {
        if (splashPlays == null) splashPlays = plays
        return report()
    }

    fun animationStarted(at: Long) {
        if (animationStart == null) animationStart = at
    }

    fun animationFinished(at: Long): ColdStartReport? {
        if (animationEnd == null) animationEnd = at
        return report()
    }

    fun homeDrawn(at: Long): ColdStartReport? {
        if (homeFirstDrawn == null) homeFirstDrawn = at
        return report()
    }

    private fun report(): ColdStartReport? {
        if (reported) return null
        val plays = splashPlays ?: return null
        val drawn = homeFirstDrawn ?: return null
        // При показе заставки отчёт ждёт конца её анимации.
        val t2 = if (plays) {
            animationEnd ?: return null
        } else null
        reported = true
        // When the splash is skipped, t1 is null even if animationStarted was called.
        return ColdStartReport(
            t0 = processStart,
            t1 = animationStart.takeIf { plays },
            t2 = t2,
            t3 = max(drawn, t2 ?: drawn),
        )
    }
}
