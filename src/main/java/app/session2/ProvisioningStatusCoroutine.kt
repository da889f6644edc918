/*
 * After calling U6.E_2.k(400L), copies the current UI state with a status message built by
 * LocaleStrings.format from resources, five translated templates and the service name.
 */
package app.session2

suspend fun TunnelController.provisioningStatusCoroutine(serviceName: String) {
        U6.E_2.k(400L)
        val state = _uiState.value
        _uiState.value = state.copy(
            statusMessage = LocaleStrings.format(
                resources,
                        "Provisioning %s...", "جارٍ تجهيز %s...", "正在为 %s 配置...",
                        "در حال آماده\u200cسازی %s...", "%s hazırlanıyor...",
                serviceName,
            )
        )
}
