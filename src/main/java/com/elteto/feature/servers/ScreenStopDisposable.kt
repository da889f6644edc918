/*
 * Cleanup for a disposable effect: when the effect is disposed, it detaches the lifecycle observer
 * and then tells the view model that the screen has stopped.
 */
package com.elteto.feature.servers

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class ScreenStopDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val viewModel: ServerListViewModel
) : DisposableEffectResult {
    override fun dispose() {
        // Detaching first means the observer gets no more lifecycle events after disposal.
        lifecycleOwner.lifecycle.removeObserver(observer)
        viewModel.onScreenStopped()
    }
}
