/*
 * Builds AccountViewModel instances for ViewModelProvider, each sharing the one
 * AccountDependencies object given to the factory.
 */
package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class AccountViewModelFactory(
    private val dependencies: AccountDependencies,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype such as ViewModel itself; any other class
        // fails with IllegalArgumentException.
        require(modelClass.isAssignableFrom(AccountViewModel::class.java)) {
            "Unsupported ViewModel class: ${modelClass.name}"
        }
        return AccountViewModel(dependencies) as T
    }
}
