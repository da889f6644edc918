/*
 * Declares no members; implementing it only gives a class this extra type.
 */
package app.session2;

public interface EventMarker {
}
