/*
 * Maps a start failure to a ConnectSource and reports it under a fixed request id. Checks run in
 * order, so cancellation counts as USER first, a traffic-exceeded classification wins over an HTTP
 * 401, and anything else becomes OTHER.
 */
package app.session2

import app.model.ConnectSource
import app.network.dto.ApiErrorException
import app.update.ErrorClassifier
import java.net.HttpURLConnection
import java.util.concurrent.CancellationException

internal class SharedStartFailureHandler(
    private val viewModel: TunnelController,
    private val failure: Throwable,
) {
    suspend fun handle() = run {
        val classifiedFailure = when {
            failure is CancellationException -> ConnectSource.USER
            ErrorClassifier.classifyError(failure) == ConnectFailure.TrafficExceeded -> ConnectSource.QUOTA_EXCEEDED
            (failure as? ApiErrorException)?.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED -> ConnectSource.SESSION_EXPIRED
            else -> ConnectSource.OTHER
        }
        viewModel.reportStartFailure(
            source = classifiedFailure,
            requestId = "shared_start_failure",
        )
    }
}
