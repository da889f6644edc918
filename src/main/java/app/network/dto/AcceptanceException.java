/*
 * Checked IOException subtype that carries a message together with its underlying cause.
 */
package app.network.dto;

import java.io.IOException;

public final class AcceptanceException extends IOException {
    public AcceptanceException(String str, Throwable th) {
        super(str, th);
    }
}
