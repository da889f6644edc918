/*
 * Declares an empty interface; SessionInvalid is one type that implements it.
 */
package app.session2;

public interface SessionState {
}
