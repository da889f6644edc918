/*
 * Holds a failure code with an optional title, message and help action, plus a retry flag.
 */
package app.session2

import app.model.NoticeAction

data class NetworkFailureNotice(val code: String, val title: String?, val message: String?, val helpArticle: NoticeAction?, val showRetry: Boolean)
