/*
 * Renders the speed test screen as a composable callback that fills all available space and hands
 * the dependencies given at construction straight to SpeedTestRoute.
 */
package com.elteto.app

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class SpeedTestContent(
    private val speedTestDependencies: SpeedTestDependencies,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
                    SpeedTestRoute(
                        dependencies = speedTestDependencies,
                        modifier = Modifier.fillMaxSize(),
                    )
    }
}
