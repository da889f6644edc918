/*
 * Creates ServerListViewModel instances for the lifecycle provider, passing the one dependencies
 * object to each.
 */
package com.elteto.feature.servers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ServerListViewModelFactory(
    private val dependencies: ServerListDependencies,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other requested class fails with IllegalArgumentException, so the unchecked cast
        // below only runs for compatible types.
        require(modelClass.isAssignableFrom(ServerListViewModel::class.java)) {
            "Unsupported ViewModel class: ${modelClass.name}"
        }
        return ServerListViewModel(dependencies) as T
    }
}
