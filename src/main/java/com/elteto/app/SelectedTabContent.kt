/*
 * Renders only the caller-supplied composable slot that matches selectedTab among the four HomeTab
 * cases, so the other three slots emit nothing in this composition.
 */
package com.elteto.app

import androidx.compose.runtime.Composable

@Composable
internal fun SelectedTabContent(
    selectedTab: HomeTab,
    homeContent: @Composable () -> Unit,
    serversContent: @Composable () -> Unit,
    speedContent: @Composable () -> Unit,
    accountContent: @Composable () -> Unit
) {
    when (selectedTab) {
        HomeTab.HOME -> homeContent()
        HomeTab.SERVERS -> serversContent()
        HomeTab.SPEED -> speedContent()
        HomeTab.ACCOUNT -> accountContent()
    }
}
