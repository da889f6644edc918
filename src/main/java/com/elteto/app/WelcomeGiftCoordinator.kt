/*
 * Holds at most one pending welcome-gift offer per signed-in principal and exposes it as a
 * StateFlow. Profile updates post or withdraw offers. The UI reports a display, which starts an
 * asynchronous acknowledgement. Dismissal or a principal change clears the offer. One lock guards
 * all mutable state, and keys join principal and campaign id so that onProfile skips a gift
 * already displayed this session or already acknowledged.
 */
package com.elteto.app

import com.elteto.core.data.WelcomeGiftRepository
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.WelcomeGift
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class WelcomeGiftCoordinator(
  private val repository: WelcomeGiftRepository,
  private val scope: CoroutineScope,
  private val principalKey: () -> String?
) {
  private val lock = Any()
  private val mutablePending = MutableStateFlow<WelcomeGiftOffer?>(null)
  /**
   * Key of the offer reported as shown, so that a gift vanishing from the profile does not
   * withdraw an offer already on screen.
   */
  private var displayedKey: String? = null
  val pending: StateFlow<WelcomeGiftOffer?> = mutablePending
  private val shownThisSession = linkedSetOf<String>()
  private val acked = linkedSetOf<String>()
  fun onProfile(profile: ProfileInfo) {
    val principal = principalKey() ?: return
    val gift = profile.welcomeGift
    synchronized(lock) {
      val current = mutablePending.value
      if (current != null && current.principal != principal) {
        mutablePending.value = null
        displayedKey = null
      }
      if (gift == null) {
        // The gift is gone from the profile: drop an offer for this principal that was never displayed.
        val stale = mutablePending.value
        if (stale != null && stale.key != displayedKey && stale.principal == principal) {
          mutablePending.value = null
        }
        return
      }
      val key = gift.offerKey(principal)
      if (key in shownThisSession || key in acked) return
      mutablePending.value = WelcomeGiftOffer(principal, gift)
    }
  }
  fun onDisplayed(offer: WelcomeGiftOffer) {
    synchronized(lock) {
      if (mutablePending.value != offer) return
      // A key already displayed this session is neither recorded again nor acknowledged again.
      if (!shownThisSession.add(offer.key)) return
      displayedKey = offer.key
    }
    scope.launch {
      val result = try {
        repository.ack(offer.gift.campaignId)
      } catch (exception: CancellationException) {
        throw exception
      } catch (_: Throwable) {
        com.elteto.core.data.WelcomeGiftAckResult.RETRY_LATER
      }
      if (result == com.elteto.core.data.WelcomeGiftAckResult.HANDLED) synchronized(lock) { acked += offer.key }
    }
  }
  fun dismiss(offer: WelcomeGiftOffer) = synchronized(lock) {
    if (mutablePending.value == offer) {
      mutablePending.value = null
      displayedKey = null
    }
  }
  fun onSessionChanged() {
    val principal = principalKey()
    synchronized(lock) {
      val pendingOffer = mutablePending.value ?: return
      if (pendingOffer.principal != principal) {
        mutablePending.value = null
        displayedKey = null
      }
    }
  }
  private fun WelcomeGift.offerKey(principal: String): String = "$principal|$campaignId"
}
