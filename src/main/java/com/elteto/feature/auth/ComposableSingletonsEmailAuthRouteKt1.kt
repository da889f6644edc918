/*
 * A composable lambda that takes a HelpArticle and renders nothing.
 */
package com.elteto.feature.auth

import androidx.compose.runtime.Composable
import com.elteto.core.model.HelpArticle

internal val ComposableSingletonsEmailAuthRouteKt1: @Composable (HelpArticle) -> Unit = {}
