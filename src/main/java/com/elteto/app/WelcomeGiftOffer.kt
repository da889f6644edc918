/*
 * One gift offered to one principal, keyed as principal|campaignId like the coordinator's keys.
 */
package com.elteto.app

import com.elteto.core.model.WelcomeGift

data class WelcomeGiftOffer(
  val principal: String,
  val gift: WelcomeGift
) {
  val key: String get() = "$principal|${gift.campaignId}"
}
