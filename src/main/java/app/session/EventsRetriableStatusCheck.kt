/*
 * Returns true when the status code appears in eventsRetriableStatusCodes.
 */
package app.session

object EventsRetriableStatusCheck : Function1<Int, Boolean> {
    override fun invoke(statusCode: Int): Boolean = eventsRetriableStatusCodes.contains(statusCode)
}
