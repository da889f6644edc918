/*
 * Posts one network-event notification saying the connection is unstable, with a title and message
 * picked by language from the view model's resources.
 */
package app.session2

import app.model.NotificationType

class UnstableConnectionNotifier(
    private val viewModel: VpnViewModel,
    private val attemptedServers: Int,
) {
    suspend fun notify() {
        // Both text calls take translations in the same order: English, Arabic, Chinese, Persian,
        // Turkish. The count is passed as a string for the %s slot, so 3 attempted servers reads
        // "Automatically tried 3 server(s)".
        viewModel.appContext.syncManager.createItem(
            NotificationType.NETWORK_EVENT,
            Localization.selectByLanguage(
                viewModel.resources,
                "Connection unstable",
                "الاتصال غير مستقر",
                "线路不稳定",
                "اتصال ناپایدار",
                "Bağlantı dengesiz",
            ),
            Localization.formatByLanguage(
                viewModel.resources,
                "Automatically tried %s server(s). The network route to them is unstable right now.",
                "تمت تجربة %s خوادم تلقائيًا. المسار الشبكي إلى هذه الخوادم غير مستقر حاليًا.",
                "已自动尝试 %s 个节点，当前网络到这些节点的线路不稳定。",
                "%s سرور به\u200cصورت خودکار امتحان شد. مسیر شبکه تا این سرورها در حال حاضر ناپایدار است.",
                "%s sunucu otomatik olarak denendi. Bu sunuculara ağ yolu şu anda dengesiz.",
                attemptedServers.toString(),
            ),
        )
    }
}
