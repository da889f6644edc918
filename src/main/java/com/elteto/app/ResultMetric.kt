/*
 * Immutable display data for one result metric, with an icon and accent colour; active and
 * supportingLabel are optional.
 */
package com.elteto.app

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class ResultMetric(
    val label: String,
    val value: String,
    val unit: String,
    val active: Boolean = false,
    val icon: ImageVector,
    val accent: Color,
    val supportingLabel: String = "",
)
