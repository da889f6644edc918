/*
 * Creates the startup view model from the BootstrapDependencies instance held by this factory, and
 * rejects any other requested class.
 */
package com.elteto.feature.bootstrap

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BootstrapViewModelFactory(
    private val dependencies: BootstrapDependencies
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes such as ViewModel itself, so the unchecked cast
        // to T below holds in every accepted case.
        if (modelClass.isAssignableFrom(BootstrapViewModel::class.java)) {
            return BootstrapViewModel(dependencies) as T
        }
        // Unrelated classes fail immediately, and the message names the requested class.
        throw IllegalArgumentException("Unsupported ViewModel class: ${modelClass.name}")
    }
}
