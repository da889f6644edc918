/*
 * Single-method lookup that opens a rule-set seed stream by file name, or returns null.
 */
package com.elteto.core.data

import java.io.InputStream

fun interface GeoRuleSetSeedSource {
    fun open(fileName: String): InputStream?
}
