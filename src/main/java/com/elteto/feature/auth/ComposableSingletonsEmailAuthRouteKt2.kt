/*
 * A stored composable that draws the outlined email icon, with a null content description so
 * screen readers skip it.
 */
package com.elteto.feature.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val ComposableSingletonsEmailAuthRouteKt2: @Composable () -> Unit = {
        Icon(Icons.Outlined.Email, contentDescription = null)
    }
