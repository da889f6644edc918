/*
 * Returns true when the status code appears in eventsRetriableStatusCodes.
 */
package app.session

object EventsRetriableStatusPredicate : Function1<Int, Boolean> {
    override fun invoke(statusCode: Int): Boolean = eventsRetriableStatusCodes.contains(statusCode)
}
