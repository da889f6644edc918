/*
 * Declares an empty interface with no methods, fields or constants.
 */
package app.session2;

public interface Callback {
}
