/*
 * Turns a failure into a notice localized in five languages plus the English help article, or null
 * when no notice should be shown. The error is first normalized to a retryable form, then mapped
 * to a service name by reachability resolution, and that name drives every notice.
 */
package app.session2

import app.auth2.Localized
import app.main.NetworkNoticeFactory
import app.network.dto.ApiErrorException
import app.network.dto.ErrorUtils

class ErrorMessageLocalizer internal constructor(private val owner: AppContainer) {
    suspend fun localize(error: Throwable): Pair<Localized, Any?>? {
        val retryable = ErrorUtils.toRetryableError(error)
        val service = owner.serviceReachability.resolveFailure(retryable).name
        if (service == "S1") return null

        // Client-side HTTP errors produce no notice; e.g. 404 returns null while 503 continues.
        if (retryable is ApiErrorException && retryable.statusCode in 400..499) {
            return null
        }

        val english = NetworkNoticeFactory.createNotice(service, Language.ENGLISH, false)
        val arabic = NetworkNoticeFactory.createNotice(service, Language.ARABIC, false)
        val chinese = NetworkNoticeFactory.createNotice(service, Language.SIMPLIFIED_CHINESE, false)
        val persian = NetworkNoticeFactory.createNotice(service, Language.PERSIAN, false)
        val turkish = NetworkNoticeFactory.createNotice(service, Language.TURKISH, false)

        return Pair(
            Localized(
                en = "${english.title}. ${english.message}",
                ar = "${arabic.title}. ${arabic.message}",
                zhCN = "${chinese.title}\u3002${chinese.message}",
                fa = "${persian.title}. ${persian.message}",
                tr = "${turkish.title}. ${turkish.message}"
            ),
            english.helpArticle
        )
    }
}
