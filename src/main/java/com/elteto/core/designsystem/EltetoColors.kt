package com.elteto.core.designsystem

import androidx.compose.ui.graphics.Color

object EltetoColors {
    val bgPrimary = Color(0xFF0B1120)
    val bgElevated = Color(0xFF0F1629)
    val bgCard = Color(0xFF141C2E)
    val bgCardHover = Color(0xFF1A2540)
    val borderDefault = Color(0xFF1E2B45)

    val textPrimary = Color(0xFFF0F4F8)
    val textSecondary = Color(0xFF94A3B8)
    val textMuted = Color(0xFF64748B)

    val accentPrimary = Color(0xFF6366F1)
    val accentSecondary = Color(0xFF8B5CF6)

    val statusConnected = Color(0xFF22C55E)
    val statusConnecting = Color(0xFFF59E0B)
    val statusDisconnected = Color(0xFFEF4444)
    val statusInfo = Color(0xFF3B82F6)

    /**
     * This holds the same value as statusConnecting, but each must be edited separately.
     */
    val protocolVless = Color(0xFFF59E0B)
}
