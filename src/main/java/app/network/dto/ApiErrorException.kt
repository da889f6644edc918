/*
 * Carries an API failure's status code, error code, request id and retry delay, taking its message
 * from errorMessage or else the cause.
 */
package app.network.dto

public class ApiErrorException(
    public final val statusCode: Int?, public final val errorMessage: String?, public final val errorCode: String?,
    cause: Throwable, public final val requestId: String?, public final val retryAfterMillis: Long?
) : RuntimeException(errorMessage ?: cause.message, cause)
