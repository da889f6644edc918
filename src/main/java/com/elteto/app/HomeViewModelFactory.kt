/*
 * Factory that builds HomeViewModel either over a shared ConnectionSessionCoordinator or from
 * HomeDependencies alone, depending on which public constructor made it; each constructor sets
 * exactly one of the two fields and leaves the other null.
 */
package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class HomeViewModelFactory private constructor(
    private val dependencies: HomeDependencies?,
    private val coordinator: ConnectionSessionCoordinator?,
) : ViewModelProvider.Factory {
    constructor(dependencies: HomeDependencies) : this(dependencies = dependencies, coordinator = null)

    constructor(coordinator: ConnectionSessionCoordinator) : this(dependencies = null, coordinator = coordinator)

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any requested class that HomeViewModel cannot be assigned to fails here with
        // IllegalArgumentException.
        require(modelClass.isAssignableFrom(HomeViewModel::class.java)) {
            "Unsupported ViewModel class: ${modelClass.name}"
        }
        return when {
            coordinator != null -> HomeViewModel(coordinator = coordinator)
            else -> HomeViewModel(
                checkNotNull(dependencies),
            )
        } as T
    }
}
