/*
 * Creates SpeedTestViewModel for ViewModelProvider, handing each one the held
 * SpeedTestDependencies.
 */
package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SpeedTestViewModelFactory(
    private val dependencies: SpeedTestDependencies,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other class throws IllegalArgumentException, so the cast below only sees compatible
        // types.
        require(modelClass.isAssignableFrom(SpeedTestViewModel::class.java)) {
            "Unsupported ViewModel class: ${modelClass.name}"
        }
        return SpeedTestViewModel(dependencies) as T
    }
}
