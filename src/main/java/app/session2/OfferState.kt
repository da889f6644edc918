/*
 * Holds the shown welcome gift offer in a state flow, together with its id and two sets of offer
 * ids. clearOffer compares and clears inside lock, so it only empties the flow and resets the id
 * when the passed offer is still the current value.
 */
package app.session2

import app.offers.OfferRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

class OfferState(
        val repository: OfferRepository,
        val scope: CoroutineScope,
        val tracker: OfferTracker,
) {
    var currentOfferId: String? = null
    val lock = Any()
    private val _offerState = MutableStateFlow<WelcomeGiftOffer?>(null)
    val processedOffers = mutableSetOf<String>()
    val inFlightOffers = mutableSetOf<String>()

    val offerState: MutableStateFlow<WelcomeGiftOffer?> = _offerState

    /** Clears the shown offer, but only while [offer] is still the one shown. */
    fun clearOffer(offer: WelcomeGiftOffer) {
        synchronized(lock) {
            if (_offerState.value == offer) {
                _offerState.value = null
                currentOfferId = null
            }
        }
    }
}
