/*
 * Creates ServerListViewModel from one dependency bundle for ViewModelProvider and throws
 * IllegalArgumentException for any other class.
 */
package app.servers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ServerListViewModelFactory(private val dependencies: ServerListDependencies) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return if (modelClass.isAssignableFrom(ServerListViewModel::class.java)) {
            ServerListViewModel(dependencies) as T
        } else {
            throw IllegalArgumentException("Unsupported ViewModel class: ${modelClass.name}")
        }
    }
}
