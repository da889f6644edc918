/*
 * Holds a fixed distribution channel value, direct, and compares it case-insensitively against the
 * two known names.
 */
package com.elteto.app

object DistributionChannel {
    const val DIRECT = "direct"
    const val PLAY = "play"

    val value: String = DIRECT

    val isDirect: Boolean
        get() = value.equals(DIRECT, ignoreCase = true)

    val isPlay: Boolean
        get() = value.equals(PLAY, ignoreCase = true)
}
