/*
 * A spacing scale in dp, stepping 4 then 8; screenHorizontal equals xl.
 */
package com.elteto.core.designsystem

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object EltetoSpacing {
    val xs: Dp = 4.dp
    val sm: Dp = 8.dp
    val md: Dp = 12.dp
    val lg: Dp = 16.dp
    val xl: Dp = 24.dp
    val xxl: Dp = 32.dp
    val screenHorizontal: Dp = 24.dp
}
