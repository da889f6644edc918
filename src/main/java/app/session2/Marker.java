/*
 * Empty interface with no members; implementing it adds no behaviour.
 */
package app.session2;

public interface Marker {
}
