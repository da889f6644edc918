/*
 * Callable that passes an OpenBrowser event for the destination to owner.events.h, whatever kind
 * is.
 */
package app.session2

class LinkClickHandler(
    val owner: DirectCryptoViewModel,
    val kind: Int,
) : (String) -> Unit {
    override fun invoke(destination: String) {
        when (kind) {
            0 -> owner.events.h(OpenBrowser(destination))
            else -> owner.events.h(OpenBrowser(destination))
        }
    }
}
