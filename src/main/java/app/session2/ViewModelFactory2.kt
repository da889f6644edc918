/*
 * ViewModel factory that builds only PullRefreshViewModel, passing it every dependency given at
 * construction.
 */
package app.session2

import X6.U_2
import X6.j0_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.billing.SyncManager
import app.bootstrap.BootstrapResolver

class ViewModelFactory2(
    private val repository: SyncManager,
    private val networkState: j0_2,
    private val bootstrapResolver: BootstrapResolver?,
    private val readAuthority: () -> Any,
    private val language: () -> Any,
    private val itemsFlowView: U_2?
) : ViewModelProvider.Factory {

    /**
     * The cast to T is unchecked. It holds because the check below ensures T is
     * PullRefreshViewModel or one of its supertypes.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(c: Class<T>): T {
        // isAssignableFrom also accepts supertypes, so a request for ViewModel itself returns a
        // PullRefreshViewModel.
        if (c.isAssignableFrom(PullRefreshViewModel::class.java)) {
            return PullRefreshViewModel(
                repository,
                networkState,
                bootstrapResolver,
                readAuthority,
                language,
                itemsFlowView
            ) as T
        }
        // Every other class throws, with its name in the message, instead of returning a value.
        throw IllegalArgumentException("Unsupported ViewModel class: " + c.name)
    }
}
