/*
 * Linear gradient brushes for brand and connection-status visuals.
 */
package com.elteto.core.designsystem

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object EltetoBrushes {
    val brand = Brush.linearGradient(listOf(EltetoColors.AccentPrimary, EltetoColors.AccentSecondary))
    /**
     * Both gradients repeat StatusConnected and StatusConnecting as literals, so editing
     * EltetoColors won't change them; the disconnected brush fades TextMuted to 60% alpha.
     */
    val connected = Brush.linearGradient(listOf(Color(0xFF22C55E), Color(0xFF16A34A)))
    val connecting = Brush.linearGradient(listOf(Color(0xFFF59E0B), Color(0xFFD97706)))
    val disconnected = Brush.linearGradient(listOf(EltetoColors.TextMuted, EltetoColors.TextMuted.copy(alpha = 0.6f)))
}
