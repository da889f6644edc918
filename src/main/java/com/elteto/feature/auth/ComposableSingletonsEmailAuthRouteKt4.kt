/*
 * Draws the same outlined lock icon as ComposableSingletonsEmailAuthRouteKt3, also with no content
 * description, as a separate stored composable.
 */
package com.elteto.feature.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val ComposableSingletonsEmailAuthRouteKt4: @Composable () -> Unit = {
        Icon(Icons.Outlined.Lock, contentDescription = null)
    }
