/*
 * Builds the notification center view model from dependencies held in the constructor, and rejects
 * any other requested class. The defaults give an always-online network state, no failure
 * classifier, no session flow, and the system language.
 */
package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.elteto.core.data.NotificationCenterRepository
import com.elteto.core.model.SessionState
import com.elteto.feature.bootstrap.BootstrapNetworkClassifier
import com.elteto.feature.bootstrap.BootstrapNetworkState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class NotificationCenterViewModelFactory(
    private val repository: NotificationCenterRepository,
    private val networkState: StateFlow<BootstrapNetworkState> =
        MutableStateFlow(BootstrapNetworkState.ONLINE),
    private val failureClassifier: BootstrapNetworkClassifier? = null,
    private val readAuthority: () -> Any = {},
    private val language: () -> AppLanguage = { AppLanguage.SYSTEM },
    private val sessionState: StateFlow<SessionState>? = null,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype of the view model; any unrelated class throws
        // IllegalArgumentException with its name.
        require(modelClass.isAssignableFrom(NotificationCenterViewModel::class.java)) {
            "Unsupported ViewModel class: ${modelClass.name}"
        }
        // The unchecked cast holds because the require above proved that T can hold this instance.
        return NotificationCenterViewModel(
            repository = repository,
            networkState = networkState,
            failureClassifier = failureClassifier,
            readAuthority = readAuthority,
            language = language,
            sessionState = sessionState,
        ) as T
    }
}
