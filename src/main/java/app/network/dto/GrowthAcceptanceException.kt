/*
 * IllegalArgumentException with two constructors taking a message and a cause in opposite argument
 * orders.
 */
package app.network.dto

public class GrowthAcceptanceException : IllegalArgumentException {
  constructor(
    cause: RuntimeException?,
    message: String,
  ) : super(message, cause)

  constructor(
    message: String?,
    cause: Throwable?,
  ) : super(message, cause)
}
