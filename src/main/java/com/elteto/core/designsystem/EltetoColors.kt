/*
 * A fixed dark palette covering background and surface shades, text tones, accents,
 * connection-status colours and a protocol colour, every value fully opaque (0xFF alpha).
 */
package com.elteto.core.designsystem

import androidx.compose.ui.graphics.Color

object EltetoColors {
    val BgPrimary = Color(0xFF0B1120)
    val BgElevated = Color(0xFF0F1629)
    val BgCard = Color(0xFF141C2E)
    val BgCardHover = Color(0xFF1A2540)
    val BorderDefault = Color(0xFF1E2B45)

    val TextPrimary = Color(0xFFF0F4F8)
    val TextSecondary = Color(0xFF94A3B8)
    val TextMuted = Color(0xFF64748B)

    val AccentPrimary = Color(0xFF6366F1)
    val AccentSecondary = Color(0xFF8B5CF6)

    val StatusConnected = Color(0xFF22C55E)
    val StatusConnecting = Color(0xFFF59E0B)
    val StatusDisconnected = Color(0xFFEF4444)
    val StatusInfo = Color(0xFF3B82F6)

    /**
     * This has the same value as StatusConnecting.
     */
    val ProtocolVless = Color(0xFFF59E0B)
}
