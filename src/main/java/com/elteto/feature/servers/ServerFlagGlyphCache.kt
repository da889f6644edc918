package com.elteto.feature.servers

import android.graphics.Paint
import java.util.concurrent.ConcurrentHashMap

object ServerFlagGlyphCache {
    private val paint = Paint()
    /**
     * Each flag is looked up once. If two threads race, the first stored result wins.
     */
    private val cache = ConcurrentHashMap<String, Boolean>()

    // Paint is not thread-safe, so glyph lookups are serialized on it.
    fun hasGlyph(flag: String): Boolean =
        cache.getOrPut(flag) { synchronized(paint) { paint.hasGlyph(flag) } }
}
