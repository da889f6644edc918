/*
 * Unchecked IllegalStateException subclass that only forwards its message to the superclass
 * constructor.
 */
package app.session2;

public final class InvalidStateError extends IllegalStateException {
    public InvalidStateError(String str) {
        super(str);
    }
}
