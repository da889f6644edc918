/*
 * Marks 408, 429 and every 500–599 status code as retriable.
 */
package app.session

object LogsRetriableStatusPredicate : Function1<Int, Boolean> {
    override fun invoke(statusCode: Int): Boolean =
        statusCode == 408 || statusCode == 429 || statusCode in 500..599
}
