/*
 * Declares an empty marker interface that asks nothing of the types that implement it.
 */
package app.session2;

public interface ScreenEvent {
}
