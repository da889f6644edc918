/*
 * Converts connection failures into the notice to show the user. A null result means no notice.
 * Thrown errors are first matched against specific API error cases. Anything left is classified
 * into a ConnectFailure and mapped by the same table.
 */
package app.update

import app.model.NoticeAction
import app.network.dto.ApiErrorException
import app.session2.ConnectFailure

/**
 * The when has no else branch, so every ConnectFailure value must be listed here.
 */
fun mapReasonToStatus(reason: ConnectFailure): NoticeAction? {
    return when (reason) {
        ConnectFailure.NO_TRAFFIC -> NoticeAction.FREE_TRAFFIC_USED_UP
        ConnectFailure.DEVICE_LIMIT -> NoticeAction.DEVICE_LIMIT_REACHED
        ConnectFailure.AUTH_FAILED -> null
        ConnectFailure.UNREACHABLE,
        ConnectFailure.CONNECT_ERROR -> NoticeAction.CANT_CONNECT
        ConnectFailure.AUTH_IP,
        ConnectFailure.AUTH_OTHER,
        ConnectFailure.FAILED -> NoticeAction.EXPORT_DEBUG_LOGS
        ConnectFailure.LOCKED_NODE -> NoticeAction.LOCKED_NODE
        ConnectFailure.NODE_NOT_FOUND -> NoticeAction.NODE_UNAVAILABLE
        ConnectFailure.TIMEOUT -> NoticeAction.CONNECTED_NO_INTERNET
        ConnectFailure.PROFILE_NOT_FOUND -> NoticeAction.NODE_UNAVAILABLE
        ConnectFailure.CANCELLED -> null
    }
}

fun mapFailureToStatus(failure: Throwable): NoticeAction? {
    if (failure is ApiErrorException) {
        // Both the status code and the exact message text must match; a 401 with any other message
        // falls through to classification.
        if (failure.statusCode == 401 && failure.message == "invalid or expired token") {
            return NoticeAction.SESSION_EXPIRED
        }
        if (failure.statusCode == 503 && failure.requestId == "EXTERNAL_NODE_OFFLINE") {
            return NoticeAction.NODE_UNAVAILABLE
        }
        // Remaining 5xx API errors produce no notice, while other 4xx errors continue to the
        // classifier below.
        if (failure.statusCode in 500..599) {
            return null
        }
    }

    val reason = ErrorClassifier.classifyServerConfigError(failure)
    return mapReasonToStatus(reason)
}
