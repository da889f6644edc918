/*
 * Runtime exception that hands its message and cause straight to RuntimeException.
 */
package app.model;

public final class ClientException extends RuntimeException {
   public ClientException(String message, Throwable cause) {
      super(message, cause);
   }
}
