/*
 * Marker interface with no members; implementing it adds no behavior.
 */
package app.network.dto;

public interface ApiMarker {
}
