/*
 * Runtime exception whose message is container.message; it keeps the ApiErrorException as cause
 * and exposes the container and a nullable code.
 */
package app.model;

import app.network.dto.ApiErrorException;

public final class AppContainerException extends RuntimeException {
   public final AppContainer container;
   public final Long code;

   public AppContainerException(AppContainer container, Long code, ApiErrorException cause) {
      super(container.message, cause);
      this.container = container;
      this.code = code;
   }
}
