/*
 * Copies each guest-checkout config emitted by the view model's flag into its billing catalog
 * state: the enabled flag, the CTA label, and the return URL with surrounding whitespace trimmed.
 */
package app.session2

import kotlinx.coroutines.flow.update

internal class ConfigCollector(
    private val vm: CheckoutViewModel
) {
    suspend fun run() {
        vm.guestCheckoutFlag
            .items
            .collect { config ->
                vm.billingCatalog.update {
                    it.copy(
                        guestCheckoutEnabled = config.isEnabled,
                        guestCheckoutCtaLabel = config.ctaLabel,
                        guestCheckoutReturnUrl = config.returnUrl.trim()
                    )
                }
            }
    }
}
