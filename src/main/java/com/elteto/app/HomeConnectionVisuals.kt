/*
 * Holds the text, color, power-button brush, icon and display flags used to draw one connection
 * state. showProgress defaults to false, so callers must opt in to it.
 */
package com.elteto.app

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class HomeConnectionVisuals(
    val badge: String,
    val color: Color,
    val powerBrush: Brush,
    val headline: String,
    val subline: String,
    val connectedFamily: Boolean,
    val showDuration: Boolean,
    val contextIcon: ImageVector,
    val showProgress: Boolean = false
)
