/*
 * Submits feedback through the settings call and maps the result to a feedback state. The flag on
 * FeedbackFailedState is true for Unavailable and false for Failed.
 */
package app.session2

import app.billing.Failed
import app.billing.Submitted
import app.billing.Unavailable

class ResultDispatcher(
    private val owner: TrafficSession,
    private val name: String,
    private val tag: String,
    private val enabled: Boolean,
) {
    suspend fun dispatch() {
        when (val result = owner.settings.invoke(name, tag)) {
            is Submitted -> {
                // If sending is disabled or the connect state is false, the feedback is marked
                // sent with no result; otherwise the result is requested by id.
                if (!enabled || !owner.canConnect.state.value) {
                    owner.state.value = FeedbackSent(null)
                } else {
                    TrafficSession.requestFeedbackResult(owner, result.requestId)
                }
            }
            Failed -> {
                owner.state.value = FeedbackFailedState(false)
            }
            Unavailable -> {
                owner.state.value = FeedbackFailedState(true)
            }
        }
    }
}
