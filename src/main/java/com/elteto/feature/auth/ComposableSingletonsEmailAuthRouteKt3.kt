/*
 * A stored composable that draws the outlined lock icon, with a null content description so screen
 * readers skip it.
 */
package com.elteto.feature.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val ComposableSingletonsEmailAuthRouteKt3: @Composable () -> Unit = {
        Icon(Icons.Outlined.Lock, contentDescription = null)
    }
