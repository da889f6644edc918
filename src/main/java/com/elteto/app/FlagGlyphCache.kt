/*
 * Memoizes whether one shared Paint can render each string, locking the Paint during each uncached
 * check.
 */
package com.elteto.app

import android.graphics.Paint
import java.util.concurrent.ConcurrentHashMap

object FlagGlyphCache {
    private val paint = Paint()
    private val cache = ConcurrentHashMap<String, Boolean>()
    fun hasGlyph(flag: String): Boolean {
        return cache.getOrPut(flag) { synchronized(paint) { paint.hasGlyph(flag) } }
    }
}
