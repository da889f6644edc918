/*
 * Effect callback that adds a ContainerObserver to the lifecycle owner's lifecycle. It returns an
 * ObserverDisposeResult built from the same owner and observer. The kind passed at construction
 * picks the observer mode and the numeric code stored in the result.
 */
package app.session2

import androidx.lifecycle.u_2
import app.ui.ObserverDisposeResult
import u0.E_2

class LifecycleEffect(
    private val lifecycleOwner: u_2,
    private val container: AppContainer,
    private val kind: Int
) : (E_2) -> Any {
    override fun invoke(scope: E_2): Any {
        when (kind) {
            // Kind 0 pairs observer mode 0 with code 7. Any other kind pairs mode 1 with code 6.
            0 -> {
                val observer = ContainerObserver(container, 0)
                lifecycleOwner.f().a(observer)
                return ObserverDisposeResult(lifecycleOwner, 7, observer)
            }
            else -> {
                val observer = ContainerObserver(container, 1)
                lifecycleOwner.f().a(observer)
                return ObserverDisposeResult(lifecycleOwner, 6, observer)
            }
        }
    }
}
