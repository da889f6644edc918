/*
 * This factory builds only InviteCodeController, wiring it to the service's bindReferral, referral
 * state and clock plus the preset code. Any other requested class throws IllegalArgumentException.
 */
package app.session2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** 邀请码绑定 ViewModel 工厂，传入初始邀请码并注入 bindReferral 委托 */
class ReferralBindViewModelFactory(
    private val bindingService: ReferralRefresher,
    private val referralCode: String?
) : ViewModelProvider.Factory {
    /**
     * The cast holds because isAssignableFrom confirmed that InviteCodeController is a T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(InviteCodeController::class.java)) {
            return InviteCodeController(
                bindReferral = bindingService::bindReferral,
                initialCode = referralCode,
                referralState = bindingService.referralState,
                now = bindingService.now
            ) as T
        }
        throw IllegalArgumentException("Unsupported ViewModel class: ${modelClass.name}")
    }
}
