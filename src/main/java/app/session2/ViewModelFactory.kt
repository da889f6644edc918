/*
 * Creates ConnectViewModel from either a controller or app services. Every other requested class
 * throws IllegalArgumentException.
 */
package app.session2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(
    private val vm: TunnelController?,
    private val dependencies: AppServices?
) : ViewModelProvider.Factory {
    constructor(dependencies: AppServices) : this(null, dependencies)
    constructor(vm: TunnelController) : this(vm, null)

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ConnectViewModel::class.java)) {
            // A supplied controller takes precedence. Without one, dependencies must be non-null,
            // or checkNotNull throws IllegalStateException.
            return vm?.let { ConnectViewModel(it, null) as T }
                ?: ConnectViewModel(null, checkNotNull(dependencies)) as T
        }
        throw IllegalArgumentException("Unsupported ViewModel class: ${modelClass.name}")
    }
}
